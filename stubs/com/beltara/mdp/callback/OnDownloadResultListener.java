// Stand-in for the ALCT SDK: the answer of a call that returns data.
package com.beltara.mdp.callback;

public interface OnDownloadResultListener {
    void onSuccess(Object result);

    void onFailure(String code, String message);
}
