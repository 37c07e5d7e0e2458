/*
 * Shared fields of tasks and tracks; DownloadStore keeps date as epoch milliseconds, null staying
 * null.
 */
package com.example.model;

import java.util.Date;

/** The fields that a download task and a local track share. */
public class MediaItem
{
	public int id, type, duration, quality, totalSize;
	public String name, category, remark, action, coverUrl, summary, author;
	public Date date;
}
