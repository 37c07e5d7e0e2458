/*
 * Shared int codes. MODE_* are runMode values and READY is a mode value; both equal 1 but belong
 * to different fields.
 */
package com.example.util;

public final class ModeConstants
{
	/** Values of CMainActivity.runMode. */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_NAVIGATE = 1;
	/** CMainActivity.mode once the main page has created its managers. */
	public static final int READY = 1;
}
