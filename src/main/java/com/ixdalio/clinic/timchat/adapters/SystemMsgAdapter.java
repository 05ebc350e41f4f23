/*
 * Shows a list of system messages, one row per SystemMsgInfo, with its title, creation time and
 * content in three text views. Rows are recycled, but the text views are looked up again on each
 * bind.
 */
package com.ixdalio.clinic.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.timchat.model.SystemMsgInfo;

import java.util.List;

/**
 * System message rows: title, time and content.
 */
public class SystemMsgAdapter extends BaseAdapter {

    private Context context;
    private List<SystemMsgInfo> list;

    public SystemMsgAdapter(Context context, List<SystemMsgInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the list attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_msg, parent, false);
        }
        // All three texts are set on every bind, so a recycled row keeps nothing from its former
        // message.
        SystemMsgInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_msgTitle)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_msgTime)).setText(info.getCreateTime());
        ((TextView) convertView.findViewById(R.id.tv_msgContent)).setText(info.getContent());
        return convertView;
    }
}
