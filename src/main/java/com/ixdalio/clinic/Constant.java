/*
 * Keeps the app's shared fixed values: platform app keys, request codes, an intent extra key, user
 * role codes, and the locations of the bundled HTML pages that the web-view screens open. None of
 * it has behaviour; other classes read the fields directly.
 */
package com.ixdalio.clinic;

public class Constant {

    /**
     * The key fields are static final String literals, so Java inlines them into every class that
     * reads them, and changing one means rebuilding those classes.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";


    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

    /**
     * The two request codes differ, so a result handler that compares against them can tell which
     * request it is answering.
     */
    public static final int REQ_PERM_CAMERA = 11003;

    public static final int REQ_QR_CODE = 11002;

    public static final String INTENT_EXTRA_KEY_QR_SCAN = "result";

    // 用户角色
    public static String patient = "1";
    /**
     * Role codes are strings, not ints, and these fields are not final, so any class can reassign
     * them at run time.
     */
    public static String doctor = "2";
    public static String pharmacist = "3";


    /**
     * This base ends with a slash and the page paths below start without one, so base plus path
     * joins with a single separator. MainActivity gives CONSULT_PAGE, PATIENT_PAGE and MINE_PAGE
     * to its tab fragments, and LoadingActivity opens LOADING_PAGE.
     */
    public static String HTML_BASIC = "file:///android_asset/exclusiveDoctor/";

    //在线接诊
    public static String CONSULT_PAGE = "pages/consult/consult.html";
    //患者列表
    public static String PATIENT_PAGE = "pages/patient/patient.html";
    public static String PATIENT_INFO = "pages/checkPatientInfo/checkPatientInfo.html";
    public static String MAKE_PRESCRIPTION = "pages/makePrescription/makePrescription.html";
    public static String CHAT_PAGE = "pages/chatPage/chatPage.html";
    //基础健康信息
    public static String HEALTH_INFO = "pages/healthInfo/healthInfo.html";
    //个人中心
    public static String MINE_PAGE = "pages/mine/mine.html";
    //处方信息
    public static String PRESCRIPTION_INFO = "pages/prescriptionInfo/prescriptionInfo.html";

    //加载页面
    public static String LOADING_PAGE = "patientPages/pages/loading/loading.html";

    //患者主页
    public static String PATIENT_HOME = "patientPages/pages/exclusiveDoctorIndex/exclusiveDoctorIndex.html";
    //寻医问药--找医院
    public static String PATIENT_FIND_HOSPITAL = "patientPages/pages/findHospitals/findHospitals.html";
    //寻医问药--找医生
    public static String PATIENT_FIND_DOCTOR = "patientPages/pages/findDoctors/findDoctors.html";
    //左上角  通知中心
    public static String PATIENT_INFORMATION = "patientPages/pages/information/information.html";
    //患者 我的 页面
    public static String PATIENT_MY = "patientPages/pages/my/my.html";
    //患者基础健康信息
    public static String PATIENT_HEALTH_INFO = "patientPages/pages/healthInfo/healthInfo.html";
    //在线读健康
    public static String PATIENT_READ_HEALTH = "patientPages/pages/healthCheck/healthCheck.html";
    //处方信息
    public static String PATIENT_PRESCRIPTION_INFO = "patientPages/pages/prescriptionInfo/prescriptionInfo.html";
    //评价页面
    public static String PATIENT_EVALUTE = "patientPages/pages/evalutePage/evalutePage.html";


}
