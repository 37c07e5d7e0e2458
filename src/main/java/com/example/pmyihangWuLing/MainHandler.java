/*
 * Receives the workers' messages on the main thread and acts by code. 1065 and 1114 show toasts.
 * 1080, a call answered, goes on as 1085 to the prompt worker. 1102 and 1104 start and stop the
 * shared MediaPlayer. 1105 is forwarded to the download manager's thread as it is, and 1117 is
 * forwarded as 1103 with the same event. 1135 handles the end of navigation; unknown codes are
 * ignored.
 */
package com.example.pmyihangWuLing;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.event.AddDownloadEvent;
import com.example.model.PromptInfo;
import com.example.model.TrackMessage;
import com.example.util.DownloadPaths;
import com.example.util.ModeConstants;
import com.example.util.StatusUtil;

/** The main page's handler, on the main looper: messages from the workers. */
class MainHandler extends Handler
{
	private final Context context;

	MainHandler(Context context)
	{
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1065:
			DownloadPaths.showToast(context, (String)msg.obj, Toast.LENGTH_SHORT);
			return;
		case 1080:
			// The ringing call was answered.
			CMainActivity.stateDispatcher.getHandler().sendEmptyMessage(1085);
			return;
		case 1102:
			MediaPlayer player = CMainActivity.playerController;
			try {
				// reset() returns the player to the idle state from any state, and setDataSource
				// requires that state; prepare() then blocks the main thread until the file is
				// ready.
				player.reset();
				player.setDataSource(((TrackMessage)msg.obj).track.path);
				player.prepare();
				player.start();
			} catch (Exception e) {
				Log.e("ProcessLog", "playback failed", e);
			}
			return;
		case 1104:
			CMainActivity.playerController.reset();
			return;
		case 1105:
			CMainActivity.downloadManager.getHandler().sendEmptyMessage(1105);
			return;
		case 1114:
			DownloadPaths.showToast(context, "媒体已下载:" + ((AddDownloadEvent)msg.obj).name, Toast.LENGTH_SHORT);
			return;
		case 1117:
			// Not stored yet: download it, then play it.
			CMainActivity.downloadManager.getHandler().sendMessage(CMainActivity.downloadManager.getHandler().obtainMessage(1103, msg.obj));
			return;
		case 1135:
			// Navigation has ended; a prompt starts the next one.
			StatusUtil.setNavigating(false);
			PromptInfo prompt = (PromptInfo)msg.obj;
			// A null prompt only clears the navigating flag; otherwise runMode switches and
			// navigation starts toward x, y, still scaled by 100000.
			if (prompt != null) {
				CMainActivity.runMode = ModeConstants.MODE_NAVIGATE;
				Intent intent = new Intent(context, CNavigatorActivity.class);
				intent.putExtra("end_x", prompt.x);
				intent.putExtra("end_y", prompt.y);
				// The context is the application context, which belongs to no activity task, so
				// NEW_TASK is needed to start an activity from it.
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return;
		default:
			return;
		}
	}
}
