/*
 * Receives the result of one request to the crash server, on the thread that made the request and
 * not on the caller's thread.
 */
package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;

/** 网络回调 */
public interface NetCallback {
    void onSuccess(ResponseJSON responseJSON);

    void onFailure(String error);
}
