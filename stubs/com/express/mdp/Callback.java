// Stand-in for the ALCT express SDK: the answer of startLocationService.
package com.express.mdp;

public interface Callback {
    void onResult(String s);
}
