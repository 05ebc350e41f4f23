/*
 * Wraps a short-video message. One built for sending points at a recorded file in the app cache,
 * found by its name. In the list it shows only the text summary in the sender's bubble, or the
 * revoke notice.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;

import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.utils.FileUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMVideoElem;

/**
 * 小视频消息
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param fileName name of the recorded video in the cache
     */
    public VideoMessage(String fileName) {
        message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        // The element gets the full cache path; for example, clip.mp4 becomes the cache dir
        // followed by /clip.mp4.
        elem.setVideoPath(FileUtil.getCacheFilePath(fileName));
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return summaryOf("[小视频]");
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
        // The summary is drawn in place of the video. Past checkRevoke, it is always the plain
        // video label.
        showText(viewHolder, context, getSummary());
    }
}
