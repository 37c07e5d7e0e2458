/*
 * Each instance serves exactly one 1106. The constructor starts the thread, and handle() downloads
 * and then quits the looper, so later messages are not handled. Progress goes out as copies; the
 * final report sends the task itself, which this thread no longer touches.
 */
package com.example.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.example.model.DownloadTask;
import com.example.pmyihangWuLing.CMainActivity;
import com.example.util.DownloadPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task (1106) into its temp file on a thread of its own, and reports it to the
 * download manager (1107): state 6 with the progress as it goes, then 3 done, 4 network or server
 * failure, 5 file failure. The thread ends with the download.
 */
public class DownloadThread extends HandlerThread
{
	private final Handler handler;
	private volatile boolean running = true;

	public DownloadThread()
	{
		super("DownloadThread");
		// start() must come before getLooper(), which waits until the thread's looper exists.
		start();
		handler = new Handler(getLooper(), this::handle);
	}

	public Handler getHandler()
	{
		return handler;
	}

	/** false stops the download without a report. */
	public void setRunning(boolean running)
	{
		this.running = running;
	}

	private boolean handle(Message msg)
	{
		if (msg.what == 1106) {
			download((DownloadTask)msg.obj);
			quit();
		}
		return true;
	}

	private void download(DownloadTask task)
	{
		// failState tracks the step underway: 4 while connecting or reading, 5 while opening or
		// writing the file. An IOException takes whichever value is current.
		int failState = 4;
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(task.url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				if (task.totalSize <= 0)
					task.totalSize = conn.getContentLength();
				File file = new File(DownloadPaths.tempPath(task.id, task.name, task.type));
				file.getParentFile().mkdirs();
				failState = 5;
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					long lastReport = SystemClock.uptimeMillis();
					task.downloadedSize = 0;
					while (running) {
						failState = 4;
						int n = in.read(buf);
						if (n < 0)
							break;
						failState = 5;
						out.write(buf, 0, n);
						task.downloadedSize += n;
						// At most one report per 500 ms, and none once the size is reached: a
						// 3-second download sends about six.
						if (task.downloadedSize < task.totalSize && SystemClock.uptimeMillis() - lastReport >= 500) {
							lastReport = SystemClock.uptimeMillis();
							report(task.copy());
						}
					}
				}
			}
			task.state = 3;
		} catch (IOException e) {
			task.state = failState;
		}
		// After setRunning(false) the loop ends and the state is set to 3, but nothing is sent.
		if (running)
			report(task);
	}

	private void report(DownloadTask task)
	{
		Handler h = CMainActivity.downloadManager.getHandler();
		h.sendMessage(h.obtainMessage(1107, task));
	}
}
