// Stand-in for the Tencent IM SDK's TIMValueCallBack: the answer to a call with a result.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
