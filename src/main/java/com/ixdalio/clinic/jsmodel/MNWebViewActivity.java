package com.ixdalio.clinic.jsmodel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixdalio.clinic.R;

/**
 * Hosts one page. Extras: "data" (JSON with url, isHideNavBar and the nav params), "pageId" (for
 * MNActivityCollector), "params" and "fromHandlerId" (read by the page's fragment); "titleType",
 * which only openTabWebViewController puts, gets the tab page.
 */
public class MNWebViewActivity extends MNBaseActivity {
	/**
	 * Null when the intent has no "pageId" extra.
	 */
	public String pageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page's fragment is added below from the intent, so no saved fragment is restored.
		super.onCreate(null);
		setContentView(R.layout.mn_activity_web_view);
		pageId = getIntent().getStringExtra("pageId");
		// Only the presence of "titleType" is tested here, not its value.
		Fragment fragment = getIntent().hasExtra("titleType") ? new MNTabWebViewFragment() : new MNWebViewFragment();
		// Passes every extra as the fragment's arguments, so "data" reaches it unchanged.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.mn_web_view_content, fragment).commit();
	}
}
