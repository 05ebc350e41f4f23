// Stand-in for the Tencent IM demo's VoiceSendingView: the overlay shown while a voice message is
// recorded, telling whether releasing sends it or cancels it.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VoiceSendingView extends LinearLayout {
    private final ImageView microphone;
    private final TextView hint;
    private boolean cancel;

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        microphone = new ImageView(context);
        addView(microphone);
        hint = new TextView(context);
        addView(hint);
    }

    public void showRecording() {
        microphone.setImageResource(android.R.drawable.ic_btn_speak_now);
    }

    /** Releasing sends. */
    public void setNormal() {
        cancel = false;
        hint.setText("手指上滑，取消发送");
    }

    /** Releasing cancels. */
    public void setCancel() {
        cancel = true;
        hint.setText("松开手指，取消发送");
    }

    /** Recording is over; isCancel still tells how it ended. */
    public void release() {
        microphone.setImageDrawable(null);
    }

    public boolean isCancel() {
        return cancel;
    }
}
