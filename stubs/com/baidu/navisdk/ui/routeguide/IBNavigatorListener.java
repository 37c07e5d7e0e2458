/* Stand-in for the Baidu navigation SDK, which no package registry serves: it keeps the calls the
 * navigation screen makes and does no routing, guidance or map drawing. */
package com.baidu.navisdk.ui.routeguide;

public interface IBNavigatorListener
{
	/** The driver left navigation. */
	void onNaviQuit();
}
