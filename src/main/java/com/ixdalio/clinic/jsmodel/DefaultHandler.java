/*
 * Carries out the calls a page in a hybrid web view makes through the bridge. Each public method
 * takes the page's JSON arguments and a callback, and answers through callbackSuccess or
 * callbackFail. Data flows back to an opening page like this: openWebViewController keeps the
 * callback and hands the new activity this handler's broadcast action as "fromHandlerId". The
 * child page's transferData sends a local broadcast to that action, and the receiver registered in
 * onCreate passes it to onDataTransfer, which answers the kept callback. The modal callback and
 * the push-event fragment list are static, so every handler instance shares them.
 */
package com.ixdalio.clinic.jsmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.MainActivity;
import com.ixdalio.clinic.PatientHomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHandler extends BridgeHandler {

    /**
     * Shared with LocalStorageUtils, which stores page values in this preferences file under
     * LOCAL_STORAGE_KEY_PREFIX plus the page's key.
     */
    public static String PREFS_NAME = "MNWebHybridPrefs";
    public static String DATA_TRANSFER_PREFIX = "MNDataTransferPrefix.";
    public static String LOCAL_STORAGE_KEY_PREFIX = "MNWebHybridKeyPrefix.";

    String TAG = "DefaultHandler";
    private LocalBroadcastManager localBroadcast;
    private BroadcastReceiver broadcastReceiver;
    /**
     * A random value per handler, appended to DATA_TRANSFER_PREFIX to make the broadcast action
     * that only this handler's receiver listens to.
     */
    private float nowDefaultHanderId;
    /**
     * Set by the open methods and never cleared, so every later transfer from a child page goes to
     * the callback of the page opened most recently.
     */
    CallBackFunction dataTransferCallback = null;
    /**
     * Static so that closeModal, called on another handler instance, can answer the callback that
     * popupModal stored. A second popup before a close replaces the first callback.
     */
    public static CallBackFunction currentCallback;

    /**
     * Holds the fragments that called registerPushEvent, shared by all handlers. Adding does not
     * check for duplicates, so one fragment can appear twice.
     */
    public static List<MNWebViewFragment> list=new ArrayList<>();

    protected MNBaseActivity activity;
    @Override
    protected void onCreate() {
        // The cast throws ClassCastException if the fragment's activity is not an MNBaseActivity.
        // The activity and localBroadcast fields must be set here before any bridge method uses
        // them.
        activity = (MNBaseActivity) fragment.getActivity();
        localBroadcast = LocalBroadcastManager.getInstance(fragment.getActivity());
        nowDefaultHanderId=new Random().nextFloat();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DATA_TRANSFER_PREFIX +nowDefaultHanderId);
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // transferData puts this extra, a JSON string with a single "params" key.
                String params = intent.getStringExtra("params");

                onDataTransfer(params);
            }
        };
        localBroadcast.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onResume() {

    }

    @Override
    protected void onDestroy() {
        // localBroadcast is null only if onCreate never ran, and then no receiver is registered
        // either.
        if (localBroadcast != null) {
            localBroadcast.unregisterReceiver(broadcastReceiver);
        }
        // A closed page gets no more push events, even if it never unregistered.
        list.removeAll(Collections.singleton(fragment));
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires "url", while "pageId" and "params" default to "". On success the callback is not
     * answered at once. It is kept and answered later, when the opened page sends data back
     * through transferData.
     */
    public void openWebViewController(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        requiredParams.add("url");
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        String pageId;
        String url;
        String params;
        try {
            if (data.has("pageId")) {
                pageId = data.getString("pageId");
            } else {
                pageId = "";
            }
            url = data.getString("url");
            if (data.has("params")) {
                params = data.getString("params");
            } else {
                params = "";
            }
            // Stored before the activity starts so that a transfer coming back from the new page
            // finds it.
            dataTransferCallback = callback;

            Intent intent = new Intent(fragment.getActivity(), MNWebViewActivity.class);
            intent.putExtra("pageId", pageId);
            intent.putExtra("data", data.toString());
            intent.putExtra("url", url);
            intent.putExtra("params", params);
            // The child activity's handler sees this as fragment.fromHandlerId and uses it as the
            // broadcast action in transferData.
            intent.putExtra("fromHandlerId", DATA_TRANSFER_PREFIX +nowDefaultHanderId);

            activity.startActivity(intent);


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Get param exception!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
    }

    public void updateDataModel(JSONObject data, CallBackFunction callback){
        try {
            // A missing or non-object "dataModel" throws here, before the assignment, so the old
            // model and the current bar stay unchanged.
            fragment.dataJob=data.getJSONObject("dataModel");

            if(fragment.dataJob!=null){
                // All three containers and their view lists are cleared before startCreateMenu so
                // rebuilt items don't stack onto the old ones and updateNavBar finds the new ones.
                fragment.leftContainer.removeAllViews();
                fragment.middleContainer.removeAllViews();
                fragment.rightContainer.removeAllViews();
                fragment.titleLeftView.clear();
                fragment.titleCenterView.clear();
                fragment.titleRightView.clear();
                fragment.titleContainer.setVisibility(View.VISIBLE);
                fragment.startCreateMenu();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes the whole argument object to the fragment without any check, and never answers the
     * callback.
     */
    public void updateNavBar(JSONObject data, CallBackFunction callback){

        fragment.refreshTitleContent(data);
    }

    public void openWebViewControllerWithDataTransfer(JSONObject data, CallBackFunction callback) {
        openWebViewController(data, callback);
    }

    /**
     * No parameters are required here. This page gets a "titleType" extra, defaulting to 0, and no
     * url or pageId. A non-integer titleType fails the callback.
     */
    public void openTabWebViewController(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        int titleType;
        String params;
        try {
            if (data.has("titleType")) {
                titleType = data.getInt("titleType");
            } else {
                titleType = 0;
            }
            if (data.has("params")) {
                params = data.getString("params");
            } else {
                params = "";
            }
            dataTransferCallback = callback;

            Intent intent = new Intent(fragment.getActivity(), MNWebViewActivity.class);
            intent.putExtra("titleType", titleType);
            intent.putExtra("data", data.toString());
            intent.putExtra("params", params);
            intent.putExtra("fromHandlerId", DATA_TRANSFER_PREFIX +nowDefaultHanderId);

            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Get param exception!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
    }

    /**
     * Finishes the activity that hosts this page. The callback gets no reply on success.
     */
    public void closeSelfViewController(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        activity.finish();
    }

    public void closeMoreViewController(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        try {
            if (data != null) {
                // getJSONArray throws when "ids" is missing, so nothing is closed and only a stack
                // trace is printed. For ["a","b","c"], only "a" and "b" reach
                // removeActivitiesByIds.
                JSONArray ary = data.getJSONArray("ids");
                List<String> ids = null;
                if (ary != null) {
                    ids = new ArrayList<>();
                    for (int i = 0; i < ary.length(); i++) {
                        // the last id is left open
                        if (i != ary.length() - 1) {
                            ids.add(ary.getString(i));
                        }
                    }
                    MNActivityCollector.removeActivitiesByIds(ids);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike closeMoreViewController, every listed id is closed. For ["a","b","c"], all three are
     * removed.
     */
    public void closeMorePageViewController(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        try {
            if (data != null) {
                JSONArray ary = data.getJSONArray("ids");
                List<String> ids = null;
                if (ary != null) {
                    ids = new ArrayList<>();
                    for (int i = 0; i < ary.length(); i++) {
                        ids.add(ary.getString(i));
                    }
                    MNActivityCollector.removeActivitiesByIds(ids);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reloadWebView(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        webView.reload();
    }

    public void enableDrag(JSONObject data, CallBackFunction callback) {
        //开启左右侧滑手势
        Log.d(TAG,"enableDrag:"+data.toString());
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        fragment.enableDrag();
    }

    public void disableDrag(JSONObject data, CallBackFunction callback) {
        //关闭左右侧滑手势
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        fragment.disableDrag();

    }

    public void refresh(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        Log.d(TAG,"refresh:"+data.toString());
        //设置下拉刷新侧滑手势模式RefreshType：0-支持上拉刷新；1-支持下拉刷新；2-both support
        if (data != null) {
            try {
                // If refreshType is missing or not a number, getInt throws and the pull settings
                // stay as they were. Any value other than 0 or 1, such as 2 or 5, enables both
                // directions.
                switch (data.getInt("refreshType")) {
                    case 0:
                        fragment.webView.setCanPullDown(false);
                        fragment.webView.setCanPullUp(true);
                        break;
                    case 1:
                        fragment.webView.setCanPullDown(true);
                        fragment.webView.setCanPullUp(false);
                        break;
                    default:
                        fragment.webView.setCanPullDown(true);
                        fragment.webView.setCanPullUp(true);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshFinish(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        if (!checkParams(data, requiredParams)) {
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        //结束刷新
        if (fragment.swipeContainer != null) {
            if (data != null) {
                try {
                    // A result of 0 calls refreshFinish(0). Any other number, a missing or
                    // non-integer "result", or null data all call refreshFinish(1). Without a
                    // swipeContainer, nothing happens.
                    if (data.getInt("result") == 0) {
                        fragment.swipeContainer.refreshFinish(0);
                    } else {
                        fragment.swipeContainer.refreshFinish(1);
                    }

                } catch (JSONException e) {
                    fragment.swipeContainer.refreshFinish(1);
                }
            } else {
                fragment.swipeContainer.refreshFinish(1);
            }
        }
    }

    /**
     * Sends the page's "params" value to the handler that opened this page. The value goes into a
     * new {"params": …} object so that onDataTransfer can read it back under the same key. The
     * caller's callback is answered only on failure.
     */
    public void transferData(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        requiredParams.add("params");
        if (!checkParams(data, requiredParams)) {
            Log.e(TAG, "Param check failed!");
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        try {
            Log.e(TAG, "Call transferData " + data.getString("params") + ", fromHandlerId: " +fragment.fromHandlerId);
            // fromHandlerId is the action the opener put in the intent, so the broadcast reaches
            // only that handler's receiver.
            Intent intent = new Intent(fragment.fromHandlerId);

            JSONObject paramObj = new JSONObject();

            paramObj.put("params", data.get("params"));
            intent.putExtra("params", paramObj.toString());
            localBroadcast.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Transfer data json exception: " + e.toString());
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
    }

    /**
     * Called by this handler's broadcast receiver. If no page was opened from this handler, the
     * data is dropped. Otherwise the "params" value is re-wrapped and sent to the stored open
     * callback, which stays set for later transfers.
     */
    public void onDataTransfer(String data) {
        if (dataTransferCallback != null) {
            Log.e(TAG, "Call onDataTransfer: " + data);
            JSONObject paramObj = new JSONObject();
            JSONObject dataObj = null;
            try {
                dataObj = new JSONObject(data);
                paramObj.put("params", dataObj.get("params"));
                callbackSuccess(dataTransferCallback, paramObj);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackFail(dataTransferCallback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "参数必须是字段类型数据！");
                return;
            }
        }
    }

    /**
     * No parameters are checked. The callback is answered later, when a page calls closeModal,
     * with that call's arguments.
     */
    public void popupModal(JSONObject data, CallBackFunction callback) {
        Intent intent = new Intent(fragment.getActivity(), WebDialogActivity.class);
        intent.putExtra("data", data.toString());
        activity.startActivity(intent);


        currentCallback = callback;

    }

    public void closeModal(JSONObject data, CallBackFunction callback) {
        // The reply is the object passed to closeModal. The finish call closes the activity that
        // hosts this handler, which is the modal page.
        callbackSuccess(currentCallback, data);
        currentCallback = null;
        activity.finish();
    }

    public void showProgressDialog(JSONObject data, CallBackFunction callback) {
        try {
            // Shows "content" as a toast. If "content" is missing, nothing is shown. The callback
            // is never answered.
            String content = data.getString("content");
            activity.toastInfo(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void openUrlInApp(JSONObject data, CallBackFunction callback) {
        try {
            // Both "title" and "url" must be present, or getString throws and no activity starts.
            Intent intent = new Intent(activity, EmptyActivity.class);
            intent.putExtra("title", data.getString("title"));
            intent.putExtra("url", data.getString("url"));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getBottomBarText(JSONObject data, CallBackFunction callback) {
        try {
            JSONObject result = new JSONObject();
            // Replies with {"text": …}, the current content of the fragment's bottom input.
            result.put("text", fragment.getBottomInputContent());
            callbackSuccess(callback, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBottomBarText(JSONObject data, CallBackFunction callback) {
        try {
            String text = data.getString("text");
            fragment.setBottomInputContent(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerPushEvent(JSONObject data,CallBackFunction callBackFunction){
        list.add(fragment);
    }

    public void unRegisterPushEvent(JSONObject data,CallBackFunction callBackFunction){
        list.remove(fragment);
    }

    public void setLocalStorageWithKey(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        requiredParams.add("key");
        requiredParams.add("data");
        if (!checkParams(data, requiredParams)) {
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        // checkParams has already required both keys, so optString returns their values. The reply
        // is {} on success, or an unknown-error failure if storing throws.
        if (LocalStorageUtils.setLocalStorageWithKey(data.optString("key"), data.optString("data"))) {
            callbackSuccess(callback, new JSONObject());
        } else {
            callbackFail(callback, MNWEB_ERROR_UNKNOWN, MNWEB_ERROR_OK, "");
        }
    }

    public void getLocalStorageWithKey(JSONObject data, CallBackFunction callback) {
        ArrayList<String> requiredParams = new ArrayList<>();
        requiredParams.add("key");
        if (!checkParams(data, requiredParams)) {
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            return;
        }
        try {
            JSONObject result = new JSONObject();
            // A key that was never set is read as "", so the reply is {"data": ""}.
            result.put("data", LocalStorageUtils.getLocalStorageWithKey(data.optString("key")));
            callbackSuccess(callback, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openHomeViewController(JSONObject data, CallBackFunction callback) {
        // 按存储的 userType 打开医生端或患者端主页
        String userType = LocalStorageUtils.getLocalStorageWithKey("userType");
        if (Constant.doctor.equals(userType)) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else if (Constant.patient.equals(userType)) {
            activity.startActivity(new Intent(activity, PatientHomeActivity.class));
        } else {
            callbackFail(callback, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
        }
    }
}
