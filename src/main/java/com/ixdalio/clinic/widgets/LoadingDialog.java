package com.ixdalio.clinic.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's loading dialog: a ProgressDialog in the given theme.
 */
public class LoadingDialog extends ProgressDialog {

    /**
     * theme is a style resource id handed to ProgressDialog.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
