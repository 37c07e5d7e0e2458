/*
 * Plain data for a download request, read by the download manager's 1100 command.
 */
package com.example.event;

/** A track to download; dateText is "yyyy-MM-dd". */
public class AddDownloadEvent
{
	public int id, type, duration, quality, totalSize;
	public String category, name, coverUrl, dateText, summary, author, url;
}
