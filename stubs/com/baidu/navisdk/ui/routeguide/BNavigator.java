/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BNavigator
{
	private static BNavigator instance;
	private IBNavigatorListener listener;

	public static synchronized BNavigator getInstance()
	{
		if (instance == null)
			instance = new BNavigator();
		return instance;
	}

	/** Drops the instance; the next getInstance() makes a new one. */
	public static synchronized void destory()
	{
		instance = null;
	}

	/** Returns the view to show: here the map view itself. */
	public View init(Activity activity, Bundle extras, MapGLSurfaceView mapView)
	{
		return mapView;
	}

	public void setListener(IBNavigatorListener listener)
	{
		this.listener = listener;
	}

	public void startNav()
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void quitNav()
	{
	}

	public void onConfigurationChanged(Configuration configuration)
	{
	}

	/** Back during guidance: the driver leaves navigation. */
	public void onBackPressed()
	{
		if (listener != null)
			listener.onNaviQuit();
	}
}
