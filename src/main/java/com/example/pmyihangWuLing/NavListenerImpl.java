/*
 * Forwards the navigation SDK's quit callback to exitNavigation with a null prompt, meaning there
 * is no next destination.
 */
package com.example.pmyihangWuLing;

import com.baidu.navisdk.ui.routeguide.IBNavigatorListener;

class NavListenerImpl implements IBNavigatorListener
{
	final CNavigatorActivity activity;

	NavListenerImpl(CNavigatorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onNaviQuit()
	{
		activity.exitNavigation(null);
	}
}
