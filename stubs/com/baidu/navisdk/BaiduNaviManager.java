/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.navisdk;

import android.app.Activity;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BaiduNaviManager
{
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance()
	{
		return INSTANCE;
	}

	public MapGLSurfaceView createNMapView(Activity activity)
	{
		return new MapGLSurfaceView(activity);
	}
}
