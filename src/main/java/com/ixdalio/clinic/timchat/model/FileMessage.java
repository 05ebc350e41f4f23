/*
 * Wraps a file message, built either from a received TIMMessage or from a local path for sending.
 * The list shows the file name as text in the sender's bubble, or only the revoke notice for a
 * revoked message. save copies the file into the cache under its name.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;

import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.utils.FileUtil;
import com.tencent.TIMFileElem;
import com.tencent.TIMMessage;

import java.io.File;

/**
 * 文件消息
 */
public class FileMessage extends Message {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    public FileMessage(String path) {
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        // The name sent is the last path segment; for example, /sdcard/a/report.pdf gives
        // report.pdf.
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return summaryOf("[文件]");
    }

    /**
     * Copies the file into the cache under its file name.
     */
    @Override
    public void save() {
        // The factory creates this class only for messages whose first element is a file element,
        // so the cast holds.
        TIMFileElem elem = (TIMFileElem) message.getElement(0);
        FileUtil.copyToCache(elem.getPath(), elem.getFileName());
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        // A revoked message stops here after the clear, so no file name is drawn.
        if (checkRevoke(viewHolder)) {
            return;
        }
        showText(viewHolder, context, ((TIMFileElem) message.getElement(0)).getFileName());
    }
}
