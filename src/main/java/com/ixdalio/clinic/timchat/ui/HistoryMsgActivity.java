/*
 * Shows two message lists, a chat list and a system message list, as pages of a pager whose
 * swiping is turned off, so only the two tab headers change the page. iniView binds the views and
 * listeners, and initData then builds the fragment list and adapter, which needs the mViewPager
 * that iniView found. A header tap goes through onClick to setSelectCurrent, which moves the pager
 * and restyles both headers.
 */
package com.ixdalio.clinic.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.timchat.adapters.FragmentPagerAdapter;
import com.ixdalio.clinic.timchat.fragment.IMChatListFragment;
import com.ixdalio.clinic.timchat.fragment.SystemMsgFragment;
import com.ixdalio.clinic.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HistoryMsgActivity extends MNBaseActivity implements View.OnClickListener {

    private RelativeLayout rel_back;
    private RelativeLayout rel_imMsg, rel_systemMsg;
    private TextView tv_imMsg, tv_systemMsg,tv_imMsg_line,tv_systemMsg_line;

    private NoScrollViewPager mViewPager;
    private List<Fragment> fragmentList;
    private IMChatListFragment chatListFragment;
    private SystemMsgFragment systemMsgFragment;

    /**
     * Starts this screen from the given activity with no extras and no result expected.
     */
    public static void navToHistoryMsg(Activity activity){
        Intent intent = new Intent(activity,HistoryMsgActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        iniView();
        initData();
    }

    public void iniView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_imMsg = (RelativeLayout) findViewById(R.id.rel_imMsg);
        rel_systemMsg = (RelativeLayout) findViewById(R.id.rel_systemMsg);
        tv_imMsg = (TextView) findViewById(R.id.tv_imMsg);
        tv_imMsg_line = (TextView) findViewById(R.id.tv_imMsg_line);
        tv_systemMsg = (TextView) findViewById(R.id.tv_systemMsg);
        tv_systemMsg_line = (TextView) findViewById(R.id.tv_systemMsg_line);

        mViewPager = (NoScrollViewPager)findViewById(R.id.mViewPager);

        rel_back.setOnClickListener(this);
        rel_imMsg.setOnClickListener(this);
        rel_systemMsg.setOnClickListener(this);

        // With scrolling off, setSelectCurrent is the only way between pages, which keeps the
        // highlighted header in step with the visible page.
        mViewPager.setNoScroll(true);
    }

    public void initData(){
        fragmentList = new ArrayList<>();

        chatListFragment = IMChatListFragment.newInstance();
        systemMsgFragment = SystemMsgFragment.newInstance();

        // The order of these adds fixes the page indexes used by onClick and setSelectCurrent: 0
        // is the chat list and 1 the system messages.
        fragmentList.add(chatListFragment);
        fragmentList.add(systemMsgFragment);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Only the pager is positioned here; setSelectCurrent is not called, so the headers keep
        // the styling the layout gives them until the first tap.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_imMsg:
                setSelectCurrent(0);
                break;
            case R.id.rel_systemMsg:
                setSelectCurrent(1);
                break;
        }
    }

    /**
     * Resets both headers to the plain color with a hidden underline, then highlights only the one
     * matching position; a position other than 0 or 1 still moves the pager but leaves both
     * headers plain.
     */
    public void setSelectCurrent(int position){
        tv_imMsg.setTextColor(getResources().getColor(R.color.color_333));
        tv_systemMsg.setTextColor(getResources().getColor(R.color.color_333));

        // INVISIBLE rather than GONE keeps each underline's space, so the header row does not
        // shift when the selection changes.
        tv_imMsg_line.setVisibility(View.INVISIBLE);
        tv_systemMsg_line.setVisibility(View.INVISIBLE);

        mViewPager.setCurrentItem(position);

        switch (position) {
            case 0:
                tv_imMsg.setTextColor(getResources().getColor(R.color.table_text_color_select));
                tv_imMsg_line.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_systemMsg.setTextColor(getResources().getColor(R.color.table_text_color_select));
                tv_systemMsg_line.setVisibility(View.VISIBLE);
                break;
        }
    }
}
