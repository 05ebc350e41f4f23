package com.ixdalio.clinic.jsmodel;

/**
 * popupModal's page (extra "data" with its url) in a dialog-themed activity, through the same
 * fragment and handlers as any page, so its closeModal answers the opener.
 */
public class WebDialogActivity extends MNWebViewActivity {
}
