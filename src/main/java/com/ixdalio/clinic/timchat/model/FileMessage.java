package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.utils.FileUtil;
import com.tencent.TIMFileElem;
import com.tencent.TIMMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        return revokeSummary != null ? revokeSummary : "[文件]";
    }

    /**
     * Copies the file into the cache under its file name.
     */
    @Override
    public void save() {
        TIMFileElem elem = (TIMFileElem) message.getElement(0);
        try {
            FileUtil.createFile(Files.readAllBytes(new File(elem.getPath()).toPath()), elem.getFileName());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
        textView.setText(((TIMFileElem) message.getElement(0)).getFileName());
        getBubbleView(viewHolder).addView(textView);
        showStatus(viewHolder);
        viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
        viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
    }
}
