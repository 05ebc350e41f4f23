/*
 * Wraps an image message and draws it in the list as a thumbnail decoded from the local path of
 * its first element. The first decode pass reads only the size, and the second decodes subsampled
 * so the longest side comes out near THUMB_SIZE. A tap copies the file into the cache and opens
 * ImageViewActivity with its file name.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.ui.ImageViewActivity;
import com.ixdalio.clinic.timchat.utils.FileUtil;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.io.File;

/**
 * 图片消息
 */
public class ImageMessage extends Message {

    /**
     * Longest side, in pixels, of the thumbnail decoded for the list.
     */
    private static final int THUMB_SIZE = 300;

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param isOri true sends the original, false a compressed image
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        // Level 0 sends the original image; level 1 sends a compressed one.
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    private String getPath() {
        return ((TIMImageElem) message.getElement(0)).getPath();
    }

    @Override
    public String getSummary() {
        return summaryOf("[图片]");
    }

    /**
     * Copies the image into the cache under its file name, where ImageViewActivity reads it.
     */
    @Override
    public void save() {
        File file = new File(getPath());
        FileUtil.copyToCache(file.getPath(), file.getName());
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(getPath(), options);
        // A 4000x3000 image gives 4000 / 300 = 13. An image of 300 pixels or less, or one whose
        // bounds could not be read (0), gives 1, which means no subsampling.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getPath(), options));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer reads from the cache, so the copy must exist before it starts.
                save();
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("filename", new File(getPath()).getName());
                context.startActivity(intent);
            }
        });
        getBubbleView(viewHolder).addView(imageView);
        showStatus(viewHolder);
        // Backgrounds are cleared after showStatus so an image has no bubble. Text messages set
        // them back in showText, which matters because rows are reused.
        viewHolder.leftMessage.setBackground(null);
        viewHolder.rightMessage.setBackground(null);
    }
}
