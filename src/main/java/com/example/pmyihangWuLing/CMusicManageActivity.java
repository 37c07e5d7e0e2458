/*
 * Shows the download list. On creation it registers a static handler and asks the download
 * manager's thread for a refresh (1115). The reply, 1109, carries the tasks, which are drawn as
 * "name  NN%" rows. 1108 asks for the list again. The handler is null again once the screen is
 * destroyed.
 */
package com.example.pmyihangWuLing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.model.DownloadTask;

import java.util.ArrayList;

/** The download list: one row a task, its name and progress. */
public class CMusicManageActivity extends Activity
{
	/** Set while the screen exists; the download manager sends it the list (1109). */
	public static Handler handler;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		// Runs on the main looper, so handle() may touch the list view.
		handler = new Handler(getMainLooper(), this::handle);
		CMainActivity.downloadManager.getHandler().sendEmptyMessage(1115);
	}

	@SuppressWarnings("unchecked")
	private boolean handle(Message msg)
	{
		if (msg.what == 1109) {
			ArrayList<String> rows = new ArrayList<String>();
			for (DownloadTask t : (ArrayList<DownloadTask>)msg.obj)
				rows.add(t.name + "  " + (t.totalSize > 0 ? 100L * t.downloadedSize / t.totalSize : 0) + "%");
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		} else if (msg.what == 1108) {
			// A track finished: ask for the new list.
			CMainActivity.downloadManager.getHandler().sendEmptyMessage(1115);
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		handler = null;
		super.onDestroy();
	}
}
