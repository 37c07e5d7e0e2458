/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController
{
	private static final BNMapController INSTANCE = new BNMapController();

	public static BNMapController getInstance()
	{
		return INSTANCE;
	}

	public void switchITSMode(boolean on)
	{
	}

	public void showTrafficMap(boolean on)
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}
}
