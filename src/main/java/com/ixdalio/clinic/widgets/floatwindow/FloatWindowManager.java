package com.ixdalio.clinic.widgets.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows one view as an overlay window above other apps, moves, resizes and removes it.
 */
public class FloatWindowManager {
    /** Action of the intents that start and stop FloatWindowService. */
    public static String serviceAction = "com.ixdalio.clinic.action.FLOAT_WINDOW_SERVICE";

    private static FloatWindowManager instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View floatView;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /** Adds view as a full-size overlay window at x, y (from the top left). */
    public void showFloatWindow(Context context, View view, int x, int y) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for windows above other apps. Either
        // type needs the draw-over-other-apps permission.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // The window never takes key focus, so keyboard input stays with the window below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT | TOP gravity, x and y are pixel offsets from the screen's top left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = x;
        params.y = y;
        // A non-null floatView marks a shown window. The other methods do nothing while it is
        // null.
        floatView = view;
        windowManager.addView(view, params);
    }

    public void setFloatWindowXY(int x, int y) {
        if (floatView == null) return;
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(floatView, params);
    }

    /** Resizes the window and puts it at the top left (used for full screen). */
    public void setFloatViewSize(int width, int height) {
        if (floatView == null) return;
        params.width = width;
        params.height = height;
        params.x = 0;
        params.y = 0;
        windowManager.updateViewLayout(floatView, params);
    }

    /** Resizes the window and keeps it at the right edge of a screen screenWidth wide. */
    public void setFloatViewSize(int width, int height, int screenWidth) {
        if (floatView == null) return;
        params.width = width;
        params.height = height;
        // This pins the right edge. For example, on a 1080 px wide screen a 300 px window gets x
        // 780. y is left unchanged.
        params.x = screenWidth - width;
        windowManager.updateViewLayout(floatView, params);
    }

    public void dismissFloatWindow() {
        if (floatView == null) return;
        windowManager.removeView(floatView);
        // Cleared so later move, resize and dismiss calls do nothing until a window is shown
        // again.
        floatView = null;
    }
}
