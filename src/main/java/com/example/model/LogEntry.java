/*
 * One event-log record; EventLog.add writes every field but id, which the table assigns itself.
 */
package com.example.model;

import java.util.Date;

public class LogEntry
{
	public final int id, code, flag;
	public final Date time;
	public final String text, name;

	public LogEntry(int id, Date time, int code, String text, int flag, String name)
	{
		this.id = id;
		this.time = time;
		this.code = code;
		this.text = text;
		this.flag = flag;
		this.name = name;
	}
}
