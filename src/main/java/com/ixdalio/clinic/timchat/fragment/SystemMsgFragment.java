/*
 * Loads the user's system messages from the server and shows them in a ListView, with a no-data
 * layout when the list is empty. onCreateView inflates the layout, finds the views, then initData
 * creates one list shared with the adapter and starts the request. The response's "list" array is
 * parsed into SystemMsgInfo objects and passed to setMsgList, which refills the shared list on the
 * UI thread. The host must be HistoryMsgActivity, whose progress dialog and toast helpers are used
 * around the request.
 */
package com.ixdalio.clinic.timchat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.timchat.adapters.SystemMsgAdapter;
import com.ixdalio.clinic.timchat.model.SystemMsgInfo;
import com.ixdalio.clinic.timchat.net.NetCallBack;
import com.ixdalio.clinic.timchat.net.OkHttpUtils;
import com.ixdalio.clinic.timchat.ui.HistoryMsgActivity;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  系统消息界面
 */
public class SystemMsgFragment extends Fragment {
    private View view;
    private HistoryMsgActivity activity;
    private ListView list_msg;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<SystemMsgInfo> infoList;
    private SystemMsgAdapter adapter;
    private LinearLayout liner_noData;

    public static SystemMsgFragment newInstance(){
        SystemMsgFragment fragment = new SystemMsgFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_system_msg,container,false);
        // initView must run first because initData attaches the adapter to list_msg.
        initView();
        initData();
        return view;
    }

    public void initView(){

        list_msg = (ListView)view.findViewById(R.id.list_msg);
        liner_noData = (LinearLayout)view.findViewById(R.id.liner_noData);
    }

    public void initData(){
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (HistoryMsgActivity)getActivity();
        infoList = new ArrayList<>();
        adapter = new SystemMsgAdapter(activity,infoList);
        list_msg.setAdapter(adapter);

        getMsgList();
    }

    public void setMsgList(final List<SystemMsgInfo> msgList){
        // If initData has not run yet, activity is null and the update is dropped.
        if (activity != null){
            // The update runs on the UI thread because it comes from the network callback and
            // touches the adapter's list and the views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoList.clear();
                    infoList.addAll(msgList);
                    adapter.notifyDataSetInvalidated();
                    // For example, an empty msgList shows the no-data layout, while a list of
                    // three messages hides it.
                    if (infoList.size() == 0){
                        liner_noData.setVisibility(View.VISIBLE);
                    }else{
                        liner_noData.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * 获取系统消息
     */
    public void getMsgList(){
        activity.showProgressDialog("正在加载数据。。。");
        Map<String, String> params = new HashMap<>();
        // The session id is read from shared preferences, with an empty string as the default when
        // none is stored.
        String sessionId = SharedPreferenceUtils.getStringSP(activity, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", "");
        JSONObject body = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            // The body has the form {"Data":{},"Sid":sessionId}, with an empty JSON object as the
            // request data.
            body.put("Data", json);
            body.put("Sid", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON body is sent as one string form parameter named "Data".
        params.put("Data", body.toString());

        OkHttpUtils.getInstance().doPostWithThread("https://api.clinic.example/ixdalio/userMessage/getUserMessageList.action", params, new NetCallBack() {
            @Override
            public void callBackSuccess(JSONObject obj) {
                activity.dismissProgressDialog();
                List<SystemMsgInfo> msgList = new ArrayList<>();
                try {
                    // A missing "list" key or a bad item ends parsing, but the items parsed so far
                    // are still shown; a failure at index 2 keeps items 0 and 1.
                    JSONArray msgArray = obj.getJSONArray("list");
                    for (int i = 0; i < msgArray.length(); i++) {
                        SystemMsgInfo msgInfo = new SystemMsgInfo();
                        msgInfo.parseData(msgArray.getJSONObject(i));
                        msgList.add(msgInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a parse error, so the no-data layout appears when nothing
                // was parsed.
                setMsgList(msgList);
            }

            @Override
            public void callBackFailed(String msg) {
                // On failure, the dialog is closed and the server's message is shown; the current
                // list stays as it is.
                activity.dismissProgressDialog();
                activity.toastInfo(msg);
            }
        });
    }

}
