/*
 * Static helpers that show, hide or toggle the soft keyboard through the system
 * InputMethodManager. The show and toggle paths first make the EditText focusable and focused,
 * because the input method attaches to the focused view. The hide paths instead pass a window
 * token, so the keyboard of that window is dismissed.
 */
package com.ixdalio.clinic.jsmodel.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
    /**
     * 打开软键盘
     * @param mContext
     * @param mEditText 输入框
     */
    public static void showSoftInput(Context mContext, EditText mEditText) {
        // Both focus flags are set so that requestFocus succeeds even if the field was made
        // unfocusable in layout or code.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    /**
     * 关闭软键盘
     * @param activity 隐藏的软键盘在哪个 Activity
     */
    public static void hideSoftInput(Activity activity) {
        // peekDecorView returns null when the window has no decor yet; then there is no keyboard
        // to hide and the call does nothing.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 关闭软键盘
     *
     * @param mContext
     * @param mEditText 输入框
     */
    public static void hideSoftInput(Context mContext, EditText mEditText) {
        // The field loses focus as well as the keyboard, so it is left unfocused afterwards.
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 开关软键盘
     * @param mContext
     * @param mEditText
     */
    public static void toggleSoftInput(Context mContext, EditText mEditText) {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
         /*
         * InputMethodManager.SHOW_FORCED 表示强制显示。
		 * InputMethodManager.SHOW_IMPLICIT 表示不一定显示（自动识别）。
		 */
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
