/*
 * Wraps a voice message: the bubble shows the clip's duration, and a tap plays the local recording
 * through the shared MediaUtil player. A message for sending is built from a recorded file path
 * and its length.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.view.View;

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
        return summaryOf("[语音]");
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
        // A 12-second clip shows as 12’.
        showText(viewHolder, context, elem.getDuration() + "’");
        // Set after showText, whose clearView removed any listener left by an earlier message on
        // this reused row.
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // play stops whatever was playing and closes this stream itself. A missing
                    // file is only logged.
                    MediaUtil.getInstance().play(new FileInputStream(elem.getPath()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
