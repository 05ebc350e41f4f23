/*
 * Bottom-tab host with three web-view fragments (consult, patient list, mine) that share one
 * container. Each fragment is made on its first selection and later shown or hidden. The activity
 * also observes the MessageEvent singleton. A message from someone else in a group or one-to-one
 * conversation makes tv_point visible. A text message whose JSON type is 8 opens a float view
 * through FloatWindowService, and type 9 closes it. Messages arriving in the first two seconds are
 * ignored. Back must be pressed twice within three seconds to leave.
 */
package com.ixdalio.clinic;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.jsmodel.MNWebViewFragment;
import com.ixdalio.clinic.timchat.model.TextMessage;
import com.ixdalio.clinic.timchat.service.FloatWindowService;
import com.tencent.TIMConversationType;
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

public class MainActivity extends MNBaseActivity implements View.OnClickListener, Observer {

    /**
     * These three indices are the only positions setTabSellection and setUi act on.
     */
    private final int CONSULT = 0;//在线接诊
    private final int PATIENT = 1;//患者列表
    private final int MINE = 2;//我的

    private FragmentManager manager;

    private RelativeLayout rel_consult;
    private RelativeLayout rel_patient;
    private RelativeLayout rel_mine;
    private TextView tv_point;
    private ImageView iv_consult;
    private ImageView iv_patient;
    private ImageView iv_mine;
    private TextView tv_consult;
    private TextView tv_patient;
    private TextView tv_mine;


    private MNWebViewFragment consultFragment;
    private MNWebViewFragment patientFragment;
    private MNWebViewFragment mineFragment;

    /**
     * 启动后2秒内收到的消息全忽略
     */
    private boolean delWithVideo = true;

    //上次按下返回键系统时间
    private long lastPressBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made from fields set here, not from saved state, so no saved
        // fragments are restored: setTabSellection adds them again.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        //初始化相关布局
        initView();
        // Must follow initView: setTabSellection calls resetUi and setUi, which use the views
        // found there.
        initData();

        // The runnable clears delWithVideo after 2000 ms, and from then on update handles
        // messages.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                delWithVideo = false;
            }
        };
        //2秒后开始处理收到的消息
        handler.postDelayed(runnable, 2000);


    }

    public void initView() {
        rel_consult = findViewById(R.id.rel_consult);
        rel_patient = findViewById(R.id.rel_patient);
        rel_mine = findViewById(R.id.rel_mine);

        iv_consult = findViewById(R.id.iv_consult);
        iv_patient = findViewById(R.id.iv_patient);
        iv_mine = findViewById(R.id.iv_mine);

        tv_consult = findViewById(R.id.tv_consult);
        tv_patient = findViewById(R.id.tv_patient);
        tv_mine = findViewById(R.id.tv_mine);

        tv_point = findViewById(R.id.tv_point);

        rel_consult.setOnClickListener(this);
        rel_patient.setOnClickListener(this);
        rel_mine.setOnClickListener(this);
    }

    public void initData() {

        manager = getSupportFragmentManager();
        //默认选中第一个
        setTabSellection(CONSULT);

        // Registered on a process-wide singleton. onDestroy removes it, so the singleton does not
        // keep this activity alive.
        MessageEvent.getInstance().addObserver(this);

    }


    /**
     * Hides every existing fragment first, then adds the chosen one on first use or shows it.
     * After the commit exactly one tab fragment is visible. An index other than 0–2 only hides all
     * of them. commitAllowingStateLoss lets a switch run even after state is saved, but that
     * change is lost if the activity is recreated.
     */
    public void setTabSellection(int position) {
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragments(transaction);
        switch (position) {
            case CONSULT:
                if (consultFragment == null) {
                    consultFragment = new MNWebViewFragment();
                    consultFragment.defaultUrl = Constant.CONSULT_PAGE;
                    // Only the consult tab shows the nav bar (0). Its title comes from dataJob's
                    // centerParam entry of type 0. The patient tab gets the same dataJob but hides
                    // the bar (1).
                    consultFragment.isHideNavBar = 0;
                    try {
                        // The literal is fixed, valid JSON, so this catch is not reached in
                        // practice.
                        consultFragment.dataJob = new JSONObject("{\"centerParam\":[{\"type\":0,\"param\":\"在线接诊\"}]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    transaction.add(R.id.page_content, consultFragment);
                } else {
                    transaction.show(consultFragment);
                }
                // Resetting all three tabs before highlighting one leaves a single tab styled as
                // selected.
                resetUi();
                setUi(CONSULT);
                break;
            case PATIENT:
                if (patientFragment == null) {
                    patientFragment = new MNWebViewFragment();
                    patientFragment.defaultUrl = Constant.PATIENT_PAGE;
                    patientFragment.isHideNavBar = 1;
                    try {
                        patientFragment.dataJob = new JSONObject("{\"centerParam\":[{\"type\":0,\"param\":\"在线接诊\"}]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    transaction.add(R.id.page_content, patientFragment);
                } else {
                    transaction.show(patientFragment);
                }
                resetUi();
                setUi(PATIENT);
                break;
            case MINE:
                if (mineFragment == null) {
                    mineFragment = new MNWebViewFragment();
                    // The mine fragment gets no dataJob, so it keeps whatever MNWebViewFragment
                    // starts with.
                    mineFragment.defaultUrl = Constant.MINE_PAGE;
                    mineFragment.isHideNavBar = 1;
                    transaction.add(R.id.page_content, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                resetUi();
                setUi(MINE);
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    public void setUi(int position) {
        switch (position) {
            case CONSULT:
                iv_consult.setImageResource(R.mipmap.icon_consult_select);
                tv_consult.setTextColor(getResources().getColor(R.color.table_text_color_select));
                break;
            case PATIENT:
                iv_patient.setImageResource(R.mipmap.icon_patient_select);
                tv_patient.setTextColor(getResources().getColor(R.color.table_text_color_select));
                break;
            case MINE:
                iv_mine.setImageResource(R.mipmap.icon_mine_select);
                tv_mine.setTextColor(getResources().getColor(R.color.table_text_color_select));
                break;
        }
    }

    public void resetUi() {
        iv_consult.setImageResource(R.mipmap.icon_consult_unselected);
        iv_patient.setImageResource(R.mipmap.icon_patient_unselected);
        iv_mine.setImageResource(R.mipmap.icon_mine_unselected);

        tv_consult.setTextColor(getResources().getColor(R.color.table_text_color_unselected));
        tv_patient.setTextColor(getResources().getColor(R.color.table_text_color_unselected));
        tv_mine.setTextColor(getResources().getColor(R.color.table_text_color_unselected));

    }

    /**
     * Fragments are hidden rather than removed, so each web page keeps its loaded state between
     * switches.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (consultFragment != null) {
            transaction.hide(consultFragment);
        }
        if (patientFragment != null) {
            transaction.hide(patientFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rel_consult://在线接诊
                // Opening the consult tab clears the marker that update shows for new messages.
                tv_point.setVisibility(View.GONE);
                setTabSellection(CONSULT);
                break;
            case R.id.rel_patient://患者列表
                setTabSellection(PATIENT);
                break;
            case R.id.rel_mine://我的
                setTabSellection(MINE);
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: with lastPressBackTime 0, a press at 10000 ms gives interval 10000, so
                // the hint shows and the key is consumed. A press at 11500 ms gives 1500, below
                // 3000, so default Back handling runs. Every press restarts the window.
                long curPressBackTime = System.currentTimeMillis();
                long interval = curPressBackTime - lastPressBackTime;
                lastPressBackTime = System.currentTimeMillis();
                if (interval < 3000) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    toastInfo("再按一次退出" + getResources().getString(R.string.app_name));
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Null messages, and anything arriving during the first two seconds, are dropped before
        // any UI change.
        if (arg == null || delWithVideo) return;
        if (o instanceof MessageEvent) {
            if (arg instanceof TIMMessage || arg == null) {
                TIMMessage data = (TIMMessage) arg;
                if (data == null) return;
                // Only group and one-to-one conversations count. Other conversation types leave
                // the marker as it is.
                if (data.getConversation().getType() == TIMConversationType.Group
                        || data.getConversation().getType() == TIMConversationType.C2C) {
                   // The account's own messages neither show the marker nor drive the float view.
                   if(data.isSelf())return;
                    tv_point.setVisibility(View.VISIBLE);
                    // The first element's type decides whether the message is read as text. Then
                    // all elements, not just the first, are joined through TextMessage.getString.
                    TIMElem elem = data.getElement(0);
                    TIMElemType type = elem.getType();
                    if (type == TIMElemType.Text || type == TIMElemType.Face) {
                        List<TIMElem> elemList = new ArrayList<>();
                        for (int i = 0; i < data.getElementCount(); i++) {
                            elemList.add(data.getElement(i));
                        }
                        Spannable span = TextMessage.getString(elemList, MainActivity.this);
                        // The text arrives with quotes escaped as &quot;, which must be restored
                        // before JSON parsing.
                        String str = span.toString().replace("&quot;", "\"");

                        try {
                            JSONObject json = new JSONObject(str);

                            // getInt makes "type" required and numeric. A missing or non-numeric
                            // type, or text that is not JSON, throws JSONException. That message
                            // is then skipped, but the marker has already been shown.
                            String msgType = json.getInt("type") + "";//类型
                            if ("8".equals(msgType)) {
                                JSONObject info = json.getJSONObject("info");
                                Log.i("-mag-->", "info:" + info.toString());
                                //room_id
                                int roomId = info.getInt("roomId");
                                //患者 姓名
                                String userName = info.optString("userName");
                                String userIcon = info.optString("userIcon");

                                // The sender's identifier goes to the float view along with the
                                // room and the patient's name and icon.
                                FloatWindowService.openFloatView(MainActivity.this, data.getSender(), 1, roomId, userName, userIcon);
                            } else if ("9".equals(msgType)) {
                                FloatWindowService.closeFloatView(MainActivity.this);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver in initData. Without it, MessageEvent would keep calling
        // update on a destroyed activity.
        MessageEvent.getInstance().deleteObserver(this);
    }

}
