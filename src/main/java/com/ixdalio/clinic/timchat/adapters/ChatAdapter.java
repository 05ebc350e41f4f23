/*
 * Supplies the rows of a chat list, where each row is one inflated layout with a left panel, a
 * right panel and a centred system text. The message at each position fills its own row through
 * showMessage. Views are recycled, and each row keeps its ViewHolder as its tag, so the
 * findViewById lookups run once per inflated view. The other user's avatar is loaded into a row
 * only when that row is first inflated.
 */
package com.ixdalio.clinic.timchat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdalio.clinic.App;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.timchat.model.Message;

import java.util.List;

/**
 * 聊天界面adapter: one row per message, drawn by the message itself.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout inflated for every new row; it must contain all the ids looked up below.
     */
    private int resourceId;
    /**
     * Avatar of the other user, shown on the left.
     */
    private String userIcon;

    public ChatAdapter(Context context, int resource, List<Message> objects, String userIcon) {
        super(context, resource, objects);
        resourceId = resource;
        this.userIcon = userIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled row already carries the ViewHolder set as its tag when it was inflated, so
        // the lookups are skipped.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            viewHolder.leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            viewHolder.leftAvatar = (ImageView) view.findViewById(R.id.leftAvatar);
            viewHolder.sending = (ProgressBar) view.findViewById(R.id.sending);
            viewHolder.error = (ImageView) view.findViewById(R.id.sendError);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            viewHolder.rightDesc = (TextView) view.findViewById(R.id.rightDesc);
            view.setTag(viewHolder);
            // Only new rows load the avatar, and recycled rows keep the image already in place. A
            // null or empty icon loads nothing and leaves the layout's default.
            if (!TextUtils.isEmpty(userIcon)) {
                Glide.with(App.getInstance()).load(userIcon).into(viewHolder.leftAvatar);
            }
        }
        // The message alone decides what the row shows, so it must reset every view it touches,
        // since the row may still hold another message's state.
        getItem(position).showMessage(viewHolder, getContext());
        return view;
    }

    /**
     * Plain field bag filled once per inflated row; the Message subclasses reach these views
     * directly.
     */
    public class ViewHolder {
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ImageView leftAvatar;
        public ProgressBar sending;
        public ImageView error;
        public TextView systemMessage;
        public TextView rightDesc;
    }
}
