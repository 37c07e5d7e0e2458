/*
 * Keeps download tasks, local tracks and the event log in one private SQLite database, opened by
 * init(). init() must run before any other call, and EventLog writes through the same db. Tasks
 * and tracks share the media columns, which mediaValues writes and readMedia reads back. id is
 * UNIQUE in both tables, so each holds at most one row per media id. Small setters change single
 * task columns in place. Rows in state 0 carry only progress and are left out of every list query
 * and of the full-list check.
 */
package com.example.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.example.model.DownloadTask;
import com.example.model.LocalTrack;
import com.example.model.MediaItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Download tasks and local tracks, keyed by the media id. Task states: 0 progress only (not in the
 * list), 1 cancelled, 2 queued, 3 done, 4 failed (network), 5 failed (file), 6 started.
 */
public class DownloadStore
{
	/** The download list (tasks in a state other than 0) is full at this size. */
	public static final int MAX_TASKS = 20;
	static SQLiteDatabase db;
	/**
	 * id is UNIQUE but not the key; list queries sort by SQLite's rowid, so newer rows normally
	 * follow older ones.
	 */
	private static final String MEDIA_COLUMNS = "id INTEGER UNIQUE, type INTEGER, duration INTEGER, quality INTEGER, totalSize INTEGER, name TEXT, category TEXT, remark TEXT, action TEXT, coverUrl TEXT, summary TEXT, author TEXT, date INTEGER";

	public static void init(Context context)
	{
		db = context.openOrCreateDatabase("media.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS task (" + MEDIA_COLUMNS + ", state INTEGER, downloadedSize INTEGER, url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS track (" + MEDIA_COLUMNS + ", path TEXT)");
		// The log id comes from AUTOINCREMENT, so LogEntry.id is never written.
		db.execSQL("CREATE TABLE IF NOT EXISTS log (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, code INTEGER, text TEXT, flag INTEGER, name TEXT)");
	}

	private static String[] idArg(int id)
	{
		return new String[] { String.valueOf(id) };
	}

	private static ContentValues mediaValues(MediaItem m)
	{
		ContentValues v = new ContentValues();
		v.put("id", m.id);
		v.put("type", m.type);
		v.put("duration", m.duration);
		v.put("quality", m.quality);
		v.put("totalSize", m.totalSize);
		v.put("name", m.name);
		v.put("category", m.category);
		v.put("remark", m.remark);
		v.put("action", m.action);
		v.put("coverUrl", m.coverUrl);
		v.put("summary", m.summary);
		v.put("author", m.author);
		// A null date is stored as SQL NULL, and readMedia turns it back into null.
		v.put("date", m.date == null ? null : m.date.getTime());
		return v;
	}

	private static void readMedia(Cursor c, MediaItem m)
	{
		m.id = c.getInt(c.getColumnIndexOrThrow("id"));
		m.type = c.getInt(c.getColumnIndexOrThrow("type"));
		m.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
		m.quality = c.getInt(c.getColumnIndexOrThrow("quality"));
		m.totalSize = c.getInt(c.getColumnIndexOrThrow("totalSize"));
		m.name = c.getString(c.getColumnIndexOrThrow("name"));
		m.category = c.getString(c.getColumnIndexOrThrow("category"));
		m.remark = c.getString(c.getColumnIndexOrThrow("remark"));
		m.action = c.getString(c.getColumnIndexOrThrow("action"));
		m.coverUrl = c.getString(c.getColumnIndexOrThrow("coverUrl"));
		m.summary = c.getString(c.getColumnIndexOrThrow("summary"));
		m.author = c.getString(c.getColumnIndexOrThrow("author"));
		int date = c.getColumnIndexOrThrow("date");
		m.date = c.isNull(date) ? null : new Date(c.getLong(date));
	}

	private static ContentValues taskValues(DownloadTask t)
	{
		ContentValues v = mediaValues(t);
		v.put("state", t.state);
		v.put("downloadedSize", t.downloadedSize);
		v.put("url", t.url);
		return v;
	}

	private static ArrayList<DownloadTask> queryTasks(String where, String[] args, String orderBy)
	{
		ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		// try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
		// missing column.
		try (Cursor c = db.query("task", null, where, args, null, null, orderBy)) {
			while (c.moveToNext()) {
				DownloadTask t = new DownloadTask();
				readMedia(c, t);
				t.state = c.getInt(c.getColumnIndexOrThrow("state"));
				t.downloadedSize = c.getInt(c.getColumnIndexOrThrow("downloadedSize"));
				t.url = c.getString(c.getColumnIndexOrThrow("url"));
				list.add(t);
			}
		}
		return list;
	}

	private static boolean listFullFor(DownloadTask t)
	{
		// Only a task that would appear in the list is checked, against every row already listed.
		// With 20 rows in states 1 to 6, a state-2 task gives -2, while a state-0 row is still
		// written.
		return t.state != 0 && DatabaseUtils.queryNumEntries(db, "task", "state<>0") >= MAX_TASKS;
	}

	/** Returns the new row id, or -2 when the download list is full. */
	public static int insertTask(DownloadTask t)
	{
		if (listFullFor(t))
			return -2;
		// insert returns -1 on failure. That includes an id that already has a row, progress-only
		// rows too, because of the UNIQUE constraint.
		return (int)db.insert("task", null, taskValues(t));
	}

	/** Returns the number of rows written, or -2 when the download list is full. */
	public static int updateTask(DownloadTask t)
	{
		if (listFullFor(t))
			return -2;
		// Returns 0 when no row has this id, otherwise 1, since ids are unique.
		return db.update("task", taskValues(t), "id=?", idArg(t.id));
	}

	public static DownloadTask getTask(int id)
	{
		ArrayList<DownloadTask> list = queryTasks("id=?", idArg(id), null);
		return list.isEmpty() ? null : list.get(0);
	}

	public static boolean hasTask(int id)
	{
		return DatabaseUtils.queryNumEntries(db, "task", "id=?", idArg(id)) > 0;
	}

	/** The download list: every task but the progress-only rows (state 0). */
	public static ArrayList<DownloadTask> getAllTasks()
	{
		return queryTasks("state<>0", null, "rowid");
	}

	/** Queued tasks, oldest first. */
	public static ArrayList<DownloadTask> getPendingTasks()
	{
		return queryTasks("state=2", null, "rowid");
	}

	/** Writes columns of a task, given as name, value, name, value…; returns the rows written. */
	private static int setTask(int id, Object... columns)
	{
		ContentValues v = new ContentValues();
		// Reads name and value two at a time. Integer values are stored as numbers; anything else
		// goes through the String cast, and a null value becomes SQL NULL.
		for (int i = 0; i < columns.length; i += 2) {
			if (columns[i + 1] instanceof Integer)
				v.put((String)columns[i], (Integer)columns[i + 1]);
			else
				v.put((String)columns[i], (String)columns[i + 1]);
		}
		return db.update("task", v, "id=?", idArg(id));
	}

	/** Writes the downloaded size; an id with no row gets a progress-only row (state 0). */
	public static void saveProgress(int id, int size)
	{
		// A new id updates 0 rows, so a row with only the id, state 0 and the size is inserted,
		// and its other columns stay NULL.
		if (setTask(id, "downloadedSize", size) == 0)
			db.execSQL("INSERT INTO task (id, state, downloadedSize) VALUES (?, 0, ?)", new Object[] { id, size });
	}

	public static void resetTask(int id)
	{
		// Only the size is cleared; the state and the other columns keep their values.
		setTask(id, "downloadedSize", 0);
	}

	public static void saveFailedTask(DownloadTask t)
	{
		// Writes only the task's state and size, leaving the rest of the row as stored.
		setTask(t.id, "state", t.state, "downloadedSize", t.downloadedSize);
	}

	public static void cancelTask(int id)
	{
		setTask(id, "state", 1);
	}

	public static void restartTask(int id)
	{
		setTask(id, "state", 2);
	}

	public static void markStarted(int id)
	{
		setTask(id, "state", 6);
	}

	public static void setAction(int id, String action)
	{
		setTask(id, "action", action);
	}

	public static void resumeWithAction(int id, String action)
	{
		// One update sets both columns, so the task is never queued without its new action.
		setTask(id, "state", 2, "action", action);
	}

	public static void deleteTask(int id)
	{
		db.delete("task", "id=?", idArg(id));
	}

	public static void clearTasks()
	{
		// Removes every task row, progress-only rows included.
		db.delete("task", null, null);
	}

	public static boolean hasLocalTrack(int id)
	{
		return DatabaseUtils.queryNumEntries(db, "track", "id=?", idArg(id)) > 0;
	}

	public static LocalTrack getLocalTrack(int id)
	{
		try (Cursor c = db.query("track", null, "id=?", idArg(id), null, null, null)) {
			if (!c.moveToFirst())
				return null;
			LocalTrack t = new LocalTrack();
			readMedia(c, t);
			t.path = c.getString(c.getColumnIndexOrThrow("path"));
			return t;
		}
	}

	public static void addLocalTrack(LocalTrack t)
	{
		ContentValues v = mediaValues(t);
		v.put("path", t.path);
		// CONFLICT_REPLACE on the UNIQUE id replaces an existing track with the same id instead of
		// failing.
		db.insertWithOnConflict("track", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
