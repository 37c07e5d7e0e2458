/*
 * Appends a LogEntry to the log table through DownloadStore.db, so DownloadStore.init must have
 * run first; entry.time must not be null.
 */
package com.example.storage;

import android.content.ContentValues;

import com.example.model.LogEntry;

/** The event log, a table of DownloadStore's database. */
public class EventLog
{
	public static void add(LogEntry entry)
	{
		ContentValues v = new ContentValues();
		v.put("time", entry.time.getTime());
		v.put("code", entry.code);
		v.put("text", entry.text);
		v.put("flag", entry.flag);
		v.put("name", entry.name);
		DownloadStore.db.insert("log", null, v);
	}
}
