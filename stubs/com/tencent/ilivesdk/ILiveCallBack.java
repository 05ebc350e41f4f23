// Stand-in for Tencent's live SDK (iLiveSDK): the callback every asynchronous SDK call answers through.
package com.tencent.ilivesdk;

/**
 * Answer of a login, room or logout call, delivered on the main thread.
 */
public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
