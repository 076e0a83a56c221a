// Stand-in for the ALCT SDK: the answer of a reporting call.
package com.beltara.mdp.callback;

public interface OnResultListener {
    void onSuccess();

    void onFailure(String code, String message);
}
