// Stand-in for the WeChat open SDK's IWXAPI: sends requests to WeChat and reads WeChat's answer
// out of the intent it starts the app's entry activity with.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
