/*
 * When the navigation SDK cannot plan a route, shows a toast and leaves navigation with a null
 * prompt, just as a quit does.
 */
package com.example.pmyihangWuLing;

import android.widget.Toast;

import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.example.util.DownloadPaths;

class RoutePlanCallback implements RoutePlanObserver.RoutePlanListener
{
	final CNavigatorActivity activity;

	RoutePlanCallback(CNavigatorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onRoutePlanFail()
	{
		DownloadPaths.showToast(activity.getApplicationContext(), "路线规划失败", Toast.LENGTH_SHORT);
		activity.exitNavigation(null);
	}
}
