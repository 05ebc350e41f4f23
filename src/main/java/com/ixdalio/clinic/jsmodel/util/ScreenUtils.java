/*
 * Converts between dip, sp and pixel sizes and reports screen size, all from one DisplayMetrics
 * cached in a static field. It also reads the status-bar height by reflection.
 */
package com.ixdalio.clinic.jsmodel.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    private static DisplayMetrics dm;
    /**
     * Metrics are read once from the first Activity passed and reused for every later call,
     * whichever Activity is given then.
     */
    private static void init(Activity activity) {
        if (dm == null) {
            dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
    }

    public static int getStatusHeight(Context context){
        int statusHeight = -1;
        try {
            // The status_bar_height field of the internal dimen class holds a resource id, which
            // getDimensionPixelSize turns into pixels. If any reflective step fails, the stack
            // trace is printed and -1 is returned.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
    /**
     * 返回屏幕大小
     * @param sActivity
     * @return
     */
    public static int[] getScreenSize(Activity sActivity) {
        int[] data = new int[2];
        init(sActivity);
        data[0] = dm.widthPixels;
        data[1] = dm.heightPixels;
        return data;
    }

    /**
     * 根据手机的分辨率从dip 的单位 转成为px(像素)
     */
    public static int dipToPx(Activity sActivity, int dpValue) {
        init(sActivity);
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 5 dip
        // at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
     */
    public static int pxToDip(Activity sActivity, int pxValue) {
        init(sActivity);
        return (int) (pxValue / dm.density + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     * @param sActivity
     * @param spValue
     * @return
     */
    public static int spToPx(Activity sActivity,int spValue) {
        init(sActivity);
        return (int) (spValue * dm.scaledDensity + 0.5f);
    }
    /**
     * 将px值转换为sp值，保证文字大小不变
     * @param sActivity
     * @param pxValue
     * @return
     */
    public static int pxToSp(Activity sActivity,int pxValue) {
        init(sActivity);
        return (int) (pxValue / dm.scaledDensity + 0.5f);
    }
}
