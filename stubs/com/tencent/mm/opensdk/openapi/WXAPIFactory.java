// Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it. There is no
// WeChat here: a payment sent with sendReq(PayReq) starts the app's <package>.wxapi.WXPayEntryActivity,
// as WeChat does, and handleIntent answers it unpaid (errCode -2, the user cancelled), whatever the
// intent carries. Only a test's own call to setTestPaid(true) makes it answer paid (errCode 0).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "pay_command";
    private static boolean testPaid;

    /** Test-only: whether the stand-in WeChat answers payments as paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_COMMAND, req.getType());
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = testPaid ? 0 : -2;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
