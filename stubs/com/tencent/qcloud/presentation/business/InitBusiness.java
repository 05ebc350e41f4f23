// Stand-in for the Tencent IM demo's InitBusiness: sets up the IM with the stored log level.
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

public class InitBusiness {

    private InitBusiness() {
    }

    /** logLevel is a TIMLogLevel ordinal. */
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().setLogLevel(TIMLogLevel.values()[logLevel]);
        TIMManager.getInstance().init(context);
    }
}
