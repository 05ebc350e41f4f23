package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.utils.MediaUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 语音消息: a tap on the bubble plays the recording.
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param duration seconds
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        return revokeSummary != null ? revokeSummary : "[语音]";
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black));
        textView.setText(elem.getDuration() + "’");
        getBubbleView(viewHolder).addView(textView);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MediaUtil.getInstance().play(new FileInputStream(elem.getPath()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        showStatus(viewHolder);
        viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
        viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
    }
}
