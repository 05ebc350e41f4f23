// Stand-in for the Tencent IM demo's InitBusiness: sets up the IM (the stored log level is not
// used: the stand-in logs the same at every level).
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.TIMManager;

public class InitBusiness {

    private InitBusiness() {
    }

    /** logLevel is a TIMLogLevel ordinal. */
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().init(context);
    }
}
