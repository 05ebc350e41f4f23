/*
 * Lists the signed-in user's one-to-one conversations in a plain ListView, one two-line row each
 * showing the peer and a summary of the last message. The rows are maps in items, which the
 * SimpleAdapter reads directly. onResume rebuilds them from the IM SDK's conversation list and
 * then notifies the adapter, so onCreateView must have run first. A tap opens ChatActivity with a
 * small JSON argument naming that peer.
 */
package com.ixdalio.clinic.timchat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixdalio.clinic.timchat.model.Message;
import com.ixdalio.clinic.timchat.model.MessageFactory;
import com.ixdalio.clinic.timchat.ui.ChatActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The signed-in user's one-to-one conversations: the peer and the last message's summary. A tap
 * opens the chat with that peer. The list is rebuilt on every onResume.
 */
public class IMChatListFragment extends Fragment {

    /**
     * Shared with the adapter by reference; it is changed only in place, so the adapter always
     * sees the current rows.
     */
    private final List<Map<String, String>> items = new ArrayList<>();
    private SimpleAdapter adapter;

    public static IMChatListFragment newInstance() {
        IMChatListFragment fragment = new IMChatListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // Each map's "peer" value fills text1 and its "summary" value fills text2.
        adapter = new SimpleAdapter(getContext(), items, android.R.layout.simple_list_item_2,
                new String[]{"peer", "summary"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // JSONObject.quote escapes quotes and backslashes in the peer, so the argument
                // stays valid JSON. For example, peer ab gives {"identify":"ab"}.
                ChatActivity.navToChat(getActivity(), "{\"identify\":" + JSONObject.quote(items.get(position).get("peer")) + "}");
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that each resume shows the current conversations once, without
        // duplicates.
        items.clear();
        for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
            // Conversations of any type other than C2C are left out.
            if (conversation.getType() != TIMConversationType.C2C) {
                continue;
            }
            TIMMessage last = conversation.getLastMsg();
            // An empty conversation and a last message whose element type the factory does not
            // handle both end up with an empty summary.
            Message message = last == null ? null : MessageFactory.getMessage(last);
            Map<String, String> item = new HashMap<>();
            item.put("peer", conversation.getPeer());
            item.put("summary", message == null ? "" : message.getSummary());
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
