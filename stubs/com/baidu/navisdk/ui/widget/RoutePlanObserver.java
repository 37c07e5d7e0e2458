/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

public class RoutePlanObserver
{
	/** Told when no route can be planned. */
	public interface RoutePlanListener
	{
		void onRoutePlanFail();
	}

	final Activity activity;
	final RoutePlanListener listener;

	public RoutePlanObserver(Activity activity, RoutePlanListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}
}
