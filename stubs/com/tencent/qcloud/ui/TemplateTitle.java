// Stand-in for the Tencent IM demo's TemplateTitle: a title bar with the title text, a "more"
// image and a "more" text, each with its own action.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TemplateTitle extends LinearLayout {
    private final TextView titleText;
    private final ImageView moreImg;
    private final TextView moreText;

    public TemplateTitle(Context context) {
        this(context, null);
    }

    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        moreImg = new ImageView(context);
        addView(moreImg);
        moreText = new TextView(context);
        moreText.setText("发送");
        moreText.setVisibility(GONE);
        addView(moreText);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setMoreImg(int resId) {
        moreImg.setImageResource(resId);
    }

    public void setMoreImgAction(OnClickListener listener) {
        moreImg.setOnClickListener(listener);
    }

    /** Shows the "more" text with the action. */
    public void setMoreTextAction(OnClickListener listener) {
        moreText.setVisibility(VISIBLE);
        moreText.setOnClickListener(listener);
    }
}
