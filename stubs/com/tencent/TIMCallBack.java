// Stand-in for the Tencent IM SDK's TIMCallBack: the answer to a call without a result.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
