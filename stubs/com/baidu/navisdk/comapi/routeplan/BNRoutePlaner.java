/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.navisdk.comapi.routeplan;

import com.baidu.navisdk.ui.widget.RoutePlanObserver;

public class BNRoutePlaner
{
	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();
	private RoutePlanObserver observer;

	public static BNRoutePlaner getInstance()
	{
		return INSTANCE;
	}

	/** The observer that hears of route planning; null detaches it. */
	public void setObserver(RoutePlanObserver observer)
	{
		// Only stored and never read here, so onRoutePlanFail never reaches the listener, unlike
		// the SDK, which reports a failed route plan to it.
		this.observer = observer;
	}
}
