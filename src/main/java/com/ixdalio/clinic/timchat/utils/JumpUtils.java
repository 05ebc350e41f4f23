/*
 * Opens pages in MNWebViewActivity on top of the chat screen, and each static method points the
 * same launch pattern at a different Constant page. Every method parses a navigation JSON holding
 * a left item that names btn_back_nor and a center text item, then adds the page url and
 * isHideNavBar, and passes the result as the "data" extra. The "params" extra carries either the
 * caller's string untouched or a JSON the method assembles, and "pageId" repeats the url constant.
 * All methods read the static ChatActivity.chatActivity both as the intent's context and to start
 * the activity, so it must hold a live instance before any call.
 */
package com.ixdalio.clinic.timchat.utils;

import android.content.Intent;
import android.util.Log;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.ixdalio.clinic.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpUtils {
    /**
     * Forwards params exactly as given, so the caller decides their JSON shape; url and pageId are
     * both Constant.HEALTH_INFO.
     */
    public static void jumpToHealthInfo(String params) {
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            // Parsing a fixed literal gives the same result on every call; url and isHideNavBar
            // are then added to that parsed object, with isHideNavBar stored as the string "0"
            // rather than a number.
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"基本健康信息\"}]}");
            object.put("url", Constant.HEALTH_INFO);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        intent.putExtra("pageId", Constant.HEALTH_INFO);
        intent.putExtra("params", params);
        // Starts the page from the shared static activity reference; if ChatActivity.chatActivity
        // is null, this call throws NullPointerException.
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * Follows the same pattern as jumpToHealthInfo, aimed at Constant.MAKE_PRESCRIPTION; only the
     * order in which extras are added differs, and that does not change the resulting intent.
     */
    public static void jumpToMakePrescription(String params) {
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"开具处方\"}]}");
            object.put("url", Constant.MAKE_PRESCRIPTION);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("pageId", Constant.MAKE_PRESCRIPTION);
        intent.putExtra("data", object.toString());
        intent.putExtra("params", params);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * Builds params itself instead of taking them from the caller: for prescriptionId "42", the
     * extra holds type "info" and a nested info object whose prescriptionId is "42".
     */
    public static void jumpToPrescriptionInfo(String prescriptionId) {
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"处方详情\"}]}");
            object.put("url", Constant.PRESCRIPTION_INFO);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        // This is a second JSONObject, separate from the navigation object, so the page
        // configuration and the page arguments travel in different extras.
        JSONObject params = new JSONObject();
        try {
            params.put("type", "info");
            JSONObject info = new JSONObject();
            info.put("prescriptionId", prescriptionId);
            params.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("params", params.toString());
        intent.putExtra("pageId", Constant.PRESCRIPTION_INFO);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * Passes params unchanged under Constant.CHAT_PAGE, after logging them at info level with the
     * tag "--jumpToChatPage-->".
     */
    public static void jumpToChatPage(String id, String params) {
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        Log.i("--jumpToChatPage-->", "params:" + params);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"问诊详情\"}]}");
            object.put("url", Constant.CHAT_PAGE);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        intent.putExtra("params", params);
        intent.putExtra("pageId", Constant.CHAT_PAGE);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * 患者端跳转填写基本健康信息
     *
     * @param params
     */
    public static void paJumpToEditHealth(String params) {
        // Uses the same navigation JSON as jumpToHealthInfo, including identical center text, but
        // targets Constant.PATIENT_HEALTH_INFO, so the two methods differ only in url and pageId.
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"基本健康信息\"}]}");
            object.put("url", Constant.PATIENT_HEALTH_INFO);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        intent.putExtra("params", params);
        intent.putExtra("pageId", Constant.PATIENT_HEALTH_INFO);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * 患者端跳转查看基本健康信息
     *
     * @param params
     */
    public static void paJumpToReadHealth(String params) {
        // Differs from paJumpToEditHealth only in its center text and in using
        // Constant.PATIENT_READ_HEALTH for both url and pageId.
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"查看基本健康信息\"}]}");
            object.put("url", Constant.PATIENT_READ_HEALTH);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        intent.putExtra("params", params);
        intent.putExtra("pageId", Constant.PATIENT_READ_HEALTH);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * 问诊评价H5页面
     *
     * @param inquisitionId
     * @param doctorId
     */
    public static void paJumpToevalute(String inquisitionId, String doctorId) {
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"问诊评价\"}]}");
            object.put("url", Constant.PATIENT_EVALUTE);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        // Params here are flat, with inquisitionId and doctorId at the top level rather than the
        // nested type/info shape used for prescriptions; for example, ("7", "3") yields
        // inquisitionId "7" and doctorId "3".
        JSONObject params = new JSONObject();
        try {
            params.put("inquisitionId", inquisitionId);
            params.put("doctorId", doctorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("params", params.toString());
        intent.putExtra("pageId", Constant.PATIENT_EVALUTE);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * 查看处方信息
     *
     * @param prescriptionId
     */
    public static void paJumpToPrescription(String prescriptionId) {
        // Builds the same nested type/info params as jumpToPrescriptionInfo but sends them to
        // Constant.PATIENT_PRESCRIPTION_INFO, so both prescription pages receive arguments of the
        // same shape.
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"处方详情\"}]}");
            object.put("url", Constant.PATIENT_PRESCRIPTION_INFO);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        JSONObject params = new JSONObject();
        try {
            params.put("type", "info");
            JSONObject info = new JSONObject();
            info.put("prescriptionId", prescriptionId);
            params.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("params", params.toString());
        intent.putExtra("pageId", Constant.PATIENT_PRESCRIPTION_INFO);
        ChatActivity.chatActivity.startActivity(intent);
    }

    /**
     * Passes params unchanged to the page at Constant.PATIENT_INFO, which also serves as the
     * pageId extra.
     */
    public static void jumpToUserInfo(String params) {
        Intent intent = new Intent(ChatActivity.chatActivity, MNWebViewActivity.class);
        JSONObject object = null;
        try {
            object = new JSONObject(
                    "{\"leftParam\":[{\"leftType\":0,\"type\":1,\"param\":\"btn_back_nor\"}],\"centerParam\":[{\"type\":0,\"param\":\"患者信息\"}]}");
            object.put("url", Constant.PATIENT_INFO);
            object.put("isHideNavBar", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", object.toString());
        intent.putExtra("params", params);
        intent.putExtra("pageId", Constant.PATIENT_INFO);
        ChatActivity.chatActivity.startActivity(intent);
    }
}
