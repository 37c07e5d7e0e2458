/*
 * Navigation state shared across threads, kept volatile so every reader sees the latest write.
 */
package com.example.util;

public class StatusUtil
{
	public static volatile boolean navigating;
	/** Name of the place that navigation leads to, found by GeocodeTask. */
	public static volatile String destination;

	public static void setNavigating(boolean b)
	{
		navigating = b;
	}
}
