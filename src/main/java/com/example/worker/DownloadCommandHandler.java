/*
 * Dispatches the download manager's commands by code on the looper it is given, one owner method
 * per message. Commands that change the queue break out of the switch to notifyDownloadsChanged;
 * the others return without it. These are 1100, 1103, 1107 unless it is a progress report, and
 * 1110 to 1113. Task ids for 1111 to 1113 travel in arg1; everything else travels in obj.
 */
package com.example.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.event.AddDownloadEvent;
import com.example.event.CancelPlayEvent;
import com.example.event.CancelTaskEvent;
import com.example.event.PlayRequestEvent;
import com.example.event.PlayStateEvent;
import com.example.event.PlaylistAddEvent;
import com.example.event.PlaylistRemoveEvent;
import com.example.event.ResumeTaskEvent;
import com.example.model.DownloadTask;

/** Runs the download manager's commands on its thread. */
class DownloadCommandHandler extends Handler
{
	final DownloadManager owner;
	public DownloadCommandHandler(DownloadManager paramDownloadManager, Looper paramLooper)
	{
		super(paramLooper);
		this.owner = paramDownloadManager;
	}
	@Override
	public void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what)
		{
		case 1100:
			owner.addDownload((AddDownloadEvent)paramMessage.obj);
			break;
		case 1101:
			owner.handlePlayRequest((PlayRequestEvent)paramMessage.obj);
			// A download for a play request arrives separately as 1103, which does notify.
			return;
		case 1103:
			owner.addPlayDownload((PlayRequestEvent)paramMessage.obj);
			break;
		case 1105:
			owner.startPendingDownloads();
			return;
		case 1107:
			DownloadTask task = (DownloadTask)paramMessage.obj;
			// onDownloadFinished runs for every report, progress or final, before the state is
			// checked.
			owner.onDownloadFinished(task);
			// A progress report (state 6) frees no place in the queue.
			if (task.state == 6)
				return;
			break;
		case 1110:
			owner.handleCancelTask((CancelTaskEvent)paramMessage.obj);
			break;
		case 1111:
			owner.cancelTask(paramMessage.arg1);
			break;
		case 1112:
			owner.removeTask(paramMessage.arg1);
			break;
		case 1113:
			owner.restartTask(paramMessage.arg1);
			break;
		case 1115:
			owner.refresh();
			return;
		case 1116:
			owner.cancelAll();
			return;
		case 1118:
			owner.addToPlaylist((PlaylistAddEvent)paramMessage.obj);
			return;
		case 1119:
			owner.removeFromPlaylist((PlaylistRemoveEvent)paramMessage.obj);
			return;
		case 1120:
			owner.updateTaskProgress((ResumeTaskEvent)paramMessage.obj);
			return;
		case 1121:
			owner.handlePlayState((PlayStateEvent)paramMessage.obj);
			return;
		case 1122:
			owner.handleCancelPlay((CancelPlayEvent)paramMessage.obj);
			return;
		default:
			return;
		}
		// The queue changed: the main handler's 1105 starts the next queued downloads.
		owner.notifyDownloadsChanged();
	}
}
