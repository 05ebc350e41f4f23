package com.ixdalio.clinic.jsmodel;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live MNBaseActivity instances, added and removed by MNBaseActivity.
 */
public class MNActivityCollector {
	public static List<Activity> activityList = new ArrayList<>();

	/**
	 * Finishes the MNWebViewActivity pages whose pageId is in ids.
	 */
	public static void removeActivitiesByIds(List<String> ids) {
		// Iterates over a copy so an activity removing itself from activityList during the loop
		// cannot break the iteration.
		for (Activity activity : new ArrayList<>(activityList)) {
			if (activity instanceof MNWebViewActivity && ids.contains(((MNWebViewActivity) activity).pageId)) {
				activity.finish();
			}
		}
	}
}
