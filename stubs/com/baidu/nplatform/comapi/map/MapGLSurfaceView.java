/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

/** The map view: a plain grey area where the SDK would draw the map. */
public class MapGLSurfaceView extends View
{
	public MapGLSurfaceView(Context context)
	{
		super(context);
		setBackgroundColor(0xFFDDE3E8);
	}
}
