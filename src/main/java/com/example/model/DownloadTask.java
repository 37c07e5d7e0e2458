/*
 * A media item with its download state, byte count and source URL, as the task table stores it;
 * copy() is a shallow clone, so the Strings and Date are shared.
 */
package com.example.model;

public class DownloadTask extends MediaItem implements Cloneable
{
	public int state, downloadedSize;
	public String url;

	/** A snapshot to hand to another thread while this one goes on changing. */
	public DownloadTask copy()
	{
		try {
			return (DownloadTask)clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable: the class implements Cloneable, so clone() does not throw.
			throw new AssertionError(e);
		}
	}
}
