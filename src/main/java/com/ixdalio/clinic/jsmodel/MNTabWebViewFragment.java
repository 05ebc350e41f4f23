/*
 * A tabbed screen: a title bar with left and right buttons plus a scrollable tab strip, where each
 * tab shows its own MNWebViewFragment page in a ViewPager. Configuration arrives in the fragment
 * arguments as a JSON string whose leftParam, rightParam and centerParam arrays drive createMenu
 * and initTab. Tapping a tab moves the pager and swiping the pager highlights the tab, keeping the
 * two in step. Left and right title taps are sent to the web view of the page currently shown, not
 * to this fragment's own.
 */
package com.ixdalio.clinic.jsmodel;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.util.ScreenUtils;
import com.ixdalio.clinic.jsmodel.widgets.MenuScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNTabWebViewFragment extends MNBaseFragment {
	/**
	 * Starts empty so that, without arguments, every has() check in initTitle is false.
	 */
	private JSONObject dataJob = new JSONObject();
	private View fragLayout;
	//---------- 顶部信息和tab选择项-----------
	private RelativeLayout titleContainer;
	private LinearLayout leftContainer;    // 存储左侧的view
	private LinearLayout rightContainer;   // 右侧的view
	private ViewPager viewPager;
	private MenuScrollView middleContainer;  // 中间的指示条的布局
	private ViewPagerAdapter adapter;   // viewPager的适配器
	/**
	 * Keeps its pages across view recreation; initTab appends only for tabs it does not yet have.
	 */
	private List<MNBaseFragment> listForVP = new ArrayList<MNBaseFragment>();

	private int titleType = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments carry a JSON string under "data". Without it, or when it fails to parse,
		// dataJob stays empty and the title bar has no items.
		Bundle bundle = getArguments();
		if(bundle != null){
			String data = bundle.getString("data");
			if(!TextUtils.isEmpty(data)){
				try
				{
					dataJob = new JSONObject(data);
					titleType = dataJob.has("titleType") ? dataJob.getInt("titleType") : 0;   // 外部传入值
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragLayout = inflater.inflate(R.layout.mn_fragment_tab_web_view, container, false);
		// initView runs after inflating because it looks up views in fragLayout; dataJob was
		// already parsed in onCreate.
		initView();
		return fragLayout;
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		viewPager = (ViewPager) fragLayout.findViewById(R.id.mn_tab_view_pager);
		titleContainer = (RelativeLayout) fragLayout.findViewById(R.id.mn_tab_title_container);   // 标题栏的总布局
		leftContainer = (LinearLayout) fragLayout.findViewById(R.id.mn_tab_title_left_container);    // 存储左侧的view
		middleContainer = (MenuScrollView) fragLayout.findViewById(R.id.mn_tab_title_middle_container);    // 中间的tab指示器
		rightContainer = (LinearLayout) fragLayout.findViewById(R.id.mn_tab_title_right_container);   // 右侧的view

		initTitle();
	}

	private void initTitle()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// From KitKat the bar is padded down by the status bar height so its content sits
			// below it.
			titleContainer.setPadding(0, ScreenUtils.getStatusHeight(getActivity()), 0, 0);   // 留出statusBar高度
		}
		try
		{
			// Built in order left, right, centre; a JSONException in an earlier array skips the
			// later ones.
			if(dataJob.has("leftParam")){
				JSONArray leftArray = dataJob.getJSONArray("leftParam");   // 左侧按钮
				createMenu(leftContainer, leftArray, MARK_LEFT_MENU);
			}
			if(dataJob.has("rightParam")){
				JSONArray rightArray = dataJob.getJSONArray("rightParam");   // 右侧按钮
				createMenu(rightContainer, rightArray, MARK_RIGHT_MENU);
			}
			if(dataJob.has("centerParam")){
				initTab(dataJob.getJSONArray("centerParam"));   // 中间的指示器
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 注意这里是设置tabHeard指示器
	 * @param array
	 */
	private void initTab(JSONArray array){
		if(array != null){
			try
			{
				List<String> tempList = new ArrayList<>();
				// Each entry adds one tab label and one page, in the same order, so tab position
				// equals pager position. An entry missing param or url throws and stops the loop,
				// leaving the entries read so far. A recreated view keeps the pages built before,
				// which the pager's fragment manager still holds.
				for(int i = 0; i < array.length(); i ++){
					/**
					 * 指示器
					 */
					tempList.add(array.getJSONObject(i).getString("param"));
					if(listForVP.size() > i){
						continue;
					}

					/**
					 * 填充网页
					 */
					MNWebViewFragment fragment = new MNWebViewFragment();
					Bundle bundle = new Bundle();
					// Each page gets arguments in the same shape this fragment reads: a JSON
					// string under data, here holding the tab's url and isHideNavBar set to 1.
					JSONObject obj = new JSONObject();   // 封装成为mn需要的值
					obj.put("url", array.getJSONObject(i).getString("url"));
					obj.put("isHideNavBar", 1);
					bundle.putString("data", obj.toString());
					fragment.setArguments(bundle);

					listForVP.add(fragment);
				}
				middleContainer.setContent(tempList);
				middleContainer.setOnItemChangeListener(new MenuScrollView.ItemChangeListener()
				{
					@Override
					public void onItemChangeListener(int position)
					{
						viewPager.setCurrentItem(position);
					}
				});
				// Pages come from the child fragment manager, so they belong to this fragment and
				// not to the activity.
				adapter = new ViewPagerAdapter(getChildFragmentManager());
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
					}

					@Override
					public void onPageSelected(int position)
					{
						setItemClick(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {}
				}); // 只会viewPager滑动之后才会调用该方法
				// Highlights tab 0 to match the pager's starting page, since no swipe has happened
				// yet.
				setItemClick(0);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void setItemClick(int position){
		middleContainer.setItemSelected(position);
	}

	/**
	 * 标题栏的点击发给当前显示的tab页
	 */
	@Override
	public void onTapNavLeftBtn(int mPos) {
		// Points webView at the visible page's web view before the base class sends the tap; with
		// no pages it is null and the base catch prints the failure.
		webView = shownWebView();
		super.onTapNavLeftBtn(mPos);
	}

	@Override
	public void onTapNavRightBtn(int mPos) {
		webView = shownWebView();
		super.onTapNavRightBtn(mPos);
	}

	private BridgeWebView shownWebView() {
		// getCurrentItem indexes listForVP directly, relying on tabs and pages sharing one order.
		return listForVP.isEmpty() ? null : listForVP.get(viewPager.getCurrentItem()).webView;
	}

	// viewPager的适配器
	class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the prebuilt page; FragmentPagerAdapter asks for a position only when its
			// manager has no fragment for it.
			return listForVP.get(position);
		}

		@Override
		public int getCount() {
			return listForVP.size();
		}
	}
}
