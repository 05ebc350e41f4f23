package com.ixdalio.clinic.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixdalio.clinic.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with the payment's result. It hands the result to the callback set
 * with setPayCallBack (errCode 0 is paid, anything else failed) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so a later payment's callback replaces a pending one.
     */
    private static OnPayCallBack payCallBack;

    public static void setPayCallBack(OnPayCallBack callBack) {
        payCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created with the app id in Constant.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID);
        // An intent without a WeChat answer leaves nothing to do here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are ignored. Only payment responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types, or with no callback set, only close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payCallBack != null) {
            if (resp.errCode == 0) {
                payCallBack.onSuccess();
            } else {
                payCallBack.onFail();
            }
        }
        // Finishes in every case, so this activity never stays on screen after a response.
        finish();
    }

    public interface OnPayCallBack {
        void onSuccess();

        void onFail();
    }
}
