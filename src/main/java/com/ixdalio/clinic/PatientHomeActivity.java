/*
 * Patient home screen with two bottom tabs, each hosting a web view fragment, plus a scan button
 * and a listener for chat messages. Tab clicks go through setTabSellection, which hides both
 * fragments, resets the tab styling, then adds or shows the chosen fragment and highlights its
 * tab. The scan button opens ScannerActivity once camera permission is granted, and the scan text
 * is sent to the home fragment's page as a getScanResult message. Incoming text messages carrying
 * JSON of type 8 or 9 open or close a floating call window through FloatWindowService. The
 * activity observes the MessageEvent singleton from initData until onDestroy.
 */
package com.ixdalio.clinic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.jsmodel.MNWebViewFragment;
import com.ixdalio.clinic.qr.activity.ScannerActivity;
import com.ixdalio.clinic.timchat.model.TextMessage;
import com.ixdalio.clinic.timchat.service.FloatWindowService;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientHomeActivity extends MNBaseActivity implements View.OnClickListener, Observer {
    /**
     * Tab indices for setTabSellection and setUi; any other value hides both fragments and leaves
     * both tabs unselected.
     */
    private final int HOME=0;
    private final int MINE=1;

    private RelativeLayout rel_home,rel_patientMine;
    private ImageView iv_home,iv_patientMine,iv_scan;
    private TextView tv_home,tv_patientMine;

    /**
     * SCANNING_REQUEST_CODE is matched in onActivityResult; the permission code is only passed to
     * requestPermissions here.
     */
    private static final int SCANNING_REQUEST_CODE = 1201;
    private static final int QR_CODE_CAMERA_PERMISSION_REQ_CODE = 1301;

    /**
     * Assigned in initData, so setTabSellection must not run before initData.
     */
    private FragmentManager manager;
    /**
     * Each fragment is created on the first selection of its tab and is then hidden and shown
     * rather than recreated.
     */
    private MNWebViewFragment homeFragment;
    private MNWebViewFragment mineFragment;


    /**
     * Stays true for the first 2 seconds after onCreate; while true, update drops every message.
     */
    private boolean delWithVideo = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made from fields set here, not from saved state, so no saved
        // fragments are restored: setTabSellection adds them again.
        super.onCreate(null);
        setContentView(R.layout.activity_patient_home);
        // initView must come first, since setTabSellection in initData calls resetUi and setUi on
        // the views found here.
        initView();
        initData();
        /**
         * 启动后的短时间内忽略收到的消息
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delWithVideo = false;
            }
        }, 2000);
    }

    public void initView(){
        rel_home = (RelativeLayout) findViewById(R.id.rel_home);
        rel_patientMine = (RelativeLayout) findViewById(R.id.rel_patientMine);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_patientMine = (ImageView) findViewById(R.id.iv_patientMine);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_patientMine = (TextView) findViewById(R.id.tv_patientMine);
        iv_scan= (ImageView) findViewById(R.id.iv_scan);


        rel_home.setOnClickListener(this);
        rel_patientMine.setOnClickListener(this);
        iv_scan.setOnClickListener(this);

    }

    public void initData(){
        manager = getSupportFragmentManager();
        setTabSellection(HOME);
        // Paired with deleteObserver in onDestroy.
        MessageEvent.getInstance().addObserver(this);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_home:
                setTabSellection(HOME);
                break;
            case R.id.rel_patientMine:
                setTabSellection(MINE);
                break;
            case R.id.iv_scan:
                startScan();
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startScan() {
        // Without camera permission this only requests it and returns; the scanner opens only on a
        // tap made after permission is granted.
        if (ContextCompat.checkSelfPermission(PatientHomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, QR_CODE_CAMERA_PERMISSION_REQ_CODE);
        } else {
            Intent intent = new Intent();
            intent.setClass(PatientHomeActivity.this, ScannerActivity.class);
            // If a ScannerActivity is already in the task, the activities above it are cleared
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNING_REQUEST_CODE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled; cancelled scans and other request codes stop after
        // super.
        if (requestCode == SCANNING_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    String result = data.getStringExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN);
                    // A missing extra becomes an empty string, so the page always receives a
                    // resultStr key, e.g. {"resultStr":""}.
                    if (result == null) {
                        result = "";
                    }
                    jsonObject.put("resultStr", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /**
                 * 回调到JavaScript接口(getScanResult)
                 */
                try {
                    // The page gets {"method":"getScanResult","data":{"resultStr":...}}; any
                    // failure while building or sending is printed rather than thrown.
                    JSONObject param = new JSONObject();
                    param.put("method", "getScanResult");
                    param.put("data", jsonObject);
                    homeFragment.webView.send(param.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

/**
 * All steps share one transaction, so hiding the old fragment and showing the new one take effect
 * together. commitAllowingStateLoss does not throw if the activity state has already been saved,
 * but that change may then be lost on restore.
 */
public void setTabSellection(int index){
    FragmentTransaction transaction = manager.beginTransaction();
    hideFragments(transaction);
    resetUi();
    switch (index){
        case HOME:
            if(homeFragment==null){
                homeFragment = new MNWebViewFragment();
                homeFragment.defaultUrl = Constant.PATIENT_HOME;
                // The home fragment gets isHideNavBar 0 and a dataJob with one centerParam and one
                // rightParam entry; the mine fragment gets 1 and no dataJob.
                homeFragment.isHideNavBar=0;
                try {
                    homeFragment.dataJob = new JSONObject("{\"centerParam\":[{\"type\":0,\"param\":\"我的专属医生\"}],\"rightParam\":[{\"type\":0,\"param\":\"扫一扫\",\"color\":\"4A6BEF\"}]}");
                } catch (JSONException e) {
                    // If parsing fails, the fragment is still added, just without dataJob.
                    e.printStackTrace();
                }
                // Each fragment is added to page_content only once; later selections go through
                // show.
                transaction.add(R.id.page_content,homeFragment);
            }else {
                transaction.show(homeFragment);
            }
            setUi(HOME);
            break;
        case MINE:
            if(mineFragment==null){
                mineFragment = new MNWebViewFragment();
                mineFragment.defaultUrl = Constant.PATIENT_MY;
                mineFragment.isHideNavBar=1;
                transaction.add(R.id.page_content,mineFragment);
            }else {
                transaction.show(mineFragment);
            }
            setUi(MINE);
            break;
    }
    transaction.commitAllowingStateLoss();
}

    /**
     * Only sets the selected styling, so resetUi must run first to clear the other tab, as
     * setTabSellection does.
     */
    public void setUi(int index){
        switch (index){
            case HOME:
                iv_home.setImageResource(R.mipmap.icon_patient_home_selecte);
                tv_home.setTextColor(getResources().getColor(R.color.table_text_color_select));
                break;
            case MINE:
                iv_patientMine.setImageResource(R.mipmap.icon_patient_mine_selecte);
                tv_patientMine.setTextColor(getResources().getColor(R.color.table_text_color_select));
                break;
        }
    }


    public void resetUi(){
        iv_home.setImageResource(R.mipmap.icon_patient_home_unselected);
        iv_patientMine.setImageResource(R.mipmap.icon_patient_mine_unselected);
        tv_home.setTextColor(getResources().getColor(R.color.table_text_color_unselected));
        tv_patientMine.setTextColor(getResources().getColor(R.color.table_text_color_unselected));
    }

    /**
     * Fragments not yet created are skipped, since they were never added to the transaction.
     */
    public void hideFragments(FragmentTransaction transaction){
        if(homeFragment!=null)
            transaction.hide(homeFragment);
        if(mineFragment!=null)
            transaction.hide(mineFragment);
    }

    /**
     * Starts at 0, so the first back press always gives a huge interval and shows the toast.
     */
    private long lastPressBackTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            long spaceTime = currentTime - lastPressBackTime;
            // Updated on every press, so each toast press starts a new 3000 ms window. For
            // example, presses at t and t+2500 pass the second to super, while a second press at
            // t+3500 toasts again.
            lastPressBackTime = System.currentTimeMillis();
            if (spaceTime < 3000) {
                return super.onKeyDown(keyCode, event);
            } else {
                toastInfo("再按一次退出" + getResources().getString(R.string.app_name));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Null arguments and anything arriving during the startup window are ignored.
        if (arg == null || delWithVideo) {
            return;
        }
        Log.i("--dd-->",  "22222222222" );
        if (o instanceof MessageEvent) {
            if (arg instanceof TIMMessage || arg == null) {
                TIMMessage msg = (TIMMessage) arg;
                Log.i("--dd-->", "msg:" + msg);
                Log.i("--dd-->",  "msg:" + msg.getSender());

                // Only the first element's type decides, but when it is Text or Face every element
                // of the message is passed to TextMessage.getString.
                TIMElem elem = msg.getElement(0);
                TIMElemType elemType = elem.getType();
                if (elemType == TIMElemType.Text || elemType == TIMElemType.Face) {
                    List<TIMElem> elemList = new ArrayList<>();
                    for (int j = 0; j < msg.getElementCount(); ++j) {
                        elemList.add(msg.getElement(j));
                    }

                    // Text and face elements are joined into one string and parsed as JSON;
                    // "&quot;" is turned back into a double quote first, since the JSON is
                    // otherwise not parseable.
                    String data = TextMessage.getString(elemList, this).toString();
                    data = data.replace("&quot;","\"");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing type or roomId, or text that is not JSON, throws
                        // JSONException, which is caught, so the message is ignored.
                        int type = jsonObject.getInt("type");
                        if(type == 8){
                            JSONObject info = jsonObject.getJSONObject("info");
                            Log.i("-mag-->", "info:" + info.toString());
                            int roomId = info.getInt("roomId");
                            // optString returns an empty string when the key is absent, so
                            // userName and userIcon are never null here.
                            String userName = info.optString("userName");
                            String userIcon = info.optString("userIcon");
                            // Type 8 opens the floating view for the sender's roomId, type 9
                            // closes it, and any other type does nothing.
                            FloatWindowService.openFloatView(this,msg.getSender(),1,roomId,userName,userIcon);
                        }else if(type == 9){
                            FloatWindowService.closeFloatView(this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the MessageEvent singleton so it is no longer called after
        // being destroyed.
        MessageEvent.getInstance().deleteObserver(this);
    }
}
