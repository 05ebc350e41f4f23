// Stand-in for the WeChat open SDK's BaseResp: WeChat's answer (errCode 0 = done, -1 = error,
// -2 = the user cancelled).
package com.tencent.mm.opensdk.modelbase;

/**
 * Only errCode here; the SDK's BaseResp also carries errStr and transaction.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
