/*
 * Runs a background looper that owns the download queue: it records tasks in DownloadStore, starts
 * DownloadThread workers up to maxConcurrent, and turns finished or failed downloads into local
 * tracks, log entries and messages to the activities' static handlers. The constructor starts the
 * worker thread and blocks until its looper exists, so handler is usable as soon as construction
 * returns. activeThreads maps a task id to its running DownloadThread and is changed by the
 * cancel, remove, finish and start methods. Store changes are usually followed by
 * refreshDownloadList, so the management screen receives the current task list.
 */
package com.example.worker;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.storage.DownloadStore;
import com.example.storage.EventLog;
import com.example.model.DownloadTask;
import com.example.model.LocalTrack;
import com.example.model.LogEntry;
import com.example.model.TrackMessage;
import com.example.event.AddDownloadEvent;
import com.example.event.CancelPlayEvent;
import com.example.event.CancelTaskEvent;
import com.example.event.PlayRequestEvent;
import com.example.event.PlayStateEvent;
import com.example.event.PlaylistAddEvent;
import com.example.event.PlaylistRemoveEvent;
import com.example.event.ResumeTaskEvent;
import com.example.pmyihangWuLing.CMainActivity;
import com.example.pmyihangWuLing.CMusicManageActivity;
import com.example.util.AppConfig;
import com.example.util.DownloadPaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DownloadManager implements Runnable {
	/**
	 * Upper bound checked by startPendingDownloads; with the value 2, a third pending task waits
	 * until a running one leaves activeThreads.
	 */
	private int maxConcurrent = 2;
	/**
	 * Keyed by task id; it is created after the handler, so it stays null until startHandlerThread
	 * has finished.
	 */
	private HashMap<Integer, DownloadThread> activeThreads;
	public Handler handler;
	private Looper looper;
	private final Object lock = new Object();
	/**
	 * Body of the worker thread: it prepares the looper under lock and wakes the waiting
	 * constructor, then loops until the looper is quit. Setting looper inside the synchronized
	 * block is what lets startHandlerThread see a non-null value.
	 */
	public void run()
	{
		synchronized (lock) {
			Looper.prepare();
			looper=Looper.myLooper();
			lock.notifyAll();
		}
	    Looper.loop();
	}
	@SuppressLint("UseSparseArrays")
	private void startHandlerThread()
	{
		 // The looper is created on this new minimum-priority thread, not on the caller's thread.
		 Thread t = new Thread(this);
		 t.setPriority(Thread.MIN_PRIORITY);
		   t.start();
		   // Block until the worker thread has prepared its looper
		   synchronized (this.lock) {
		     // A loop rather than a single wait rechecks looper after every wake-up; an interrupt
		     // is ignored and waiting resumes.
		     while (this.looper == null)
		       try {
		         this.lock.wait();
		       }
		       catch (InterruptedException e)
		       {
		       }
		   }
		   // The command handler is bound to the worker looper, so messages posted to it run there
		   // one at a time in order.
		   this.handler = new DownloadCommandHandler(this,this.looper);
		   this.activeThreads = new HashMap<Integer,DownloadThread>();
	}
	public DownloadManager()
	{
	  startHandlerThread();
	}
	private void clearTempFiles()
	{

        // Searches every subfolder of the MediaBox folder under the storage root for leftover
        // partial files.
        deleteTempFiles(AppConfig.STORAGE_ROOT+"/MediaBox/");
	}

	private void deleteTempFiles(String dir)
	{
		File dirF=new File(dir);
		File[] fs=dirF.listFiles();
		// listFiles returns null for a missing path or a non-directory, which ends that branch.
		if(fs==null)
			return;
		for(File f:fs)
		{
			// A file matches when its name contains .dl anywhere, so both track.dl and
			// track.dl.tmp are deleted.
			if(f.isDirectory())
				deleteTempFiles(f.getAbsolutePath());
			else
			{
				if(f.getName().contains(".dl")&&f.exists()&&f.canWrite())
				{
					f.delete();
				}
			}
		}
	}

	private void deleteDownloadFile(DownloadTask dt)
	{
		// Only the temporary path is removed; a finished file at the final path is left.
		String filePath=DownloadPaths.tempPath(dt.id, dt.name, dt.type);
		File f=new File(filePath);
		if(f.exists()&&f.canWrite())
		 f.delete();
	}

	/**
	 * Stops and forgets any running thread, then drops the store record. getTask runs before
	 * deleteTask so the record is still available to find the partial file; the file delete and
	 * list refresh happen only if a record existed.
	 */
	public void removeTask(int dbIndex)
	{
		DownloadThread dt=activeThreads.get(dbIndex);
		if(dt!=null)
		{
			dt.setRunning(false);
			activeThreads.remove(dbIndex);
		}
		DownloadTask task=DownloadStore.getTask(dbIndex);
		DownloadStore.deleteTask(dbIndex);
		if(task!=null)
		{
			deleteDownloadFile(task);
			refreshDownloadList();
		}
	}

	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Unlike removeTask, the record is handed to DownloadStore.cancelTask and the partial file is
	 * kept; the list is refreshed even if no thread or record existed.
	 */
	public void cancelTask(int dbIndex)
	{
		DownloadThread dt=activeThreads.get(dbIndex);
		if(dt!=null)
		{
			dt.setRunning(false);
			activeThreads.remove(dbIndex);
		}
		DownloadStore.cancelTask(dbIndex);
		refreshDownloadList();
	}

	public void restartTask(int dbIndex)
	{
		DownloadTask dt=DownloadStore.getTask(dbIndex);
		// Only states 1 and 4 are restarted; a missing task or one in any other state is left
		// alone and no refresh is sent.
		if(dt!=null&&(dt.state==1||dt.state==4))
		{
			DownloadStore.restartTask(dbIndex);
			refreshDownloadList();
		}

	}
	public void refresh()
	{
		refreshDownloadList();
	}

	/**
	 * Stops every running thread and empties the map and the store, then deletes all .dl files
	 * under the storage root before sending the new list.
	 */
	final void cancelAll()
	{
		for(int i:activeThreads.keySet())
		{
			activeThreads.get(i).setRunning(false);
		}
		activeThreads.clear();
		DownloadStore.clearTasks();
		clearTempFiles();
		refreshDownloadList();
	}

	public void refreshDownloadList()
	{
		// The whole task list is sent as the object of message 1109; nothing is sent while the
		// management screen's handler is null.
		if(CMusicManageActivity.handler!=null)
		{
		ArrayList<DownloadTask> list=DownloadStore.getAllTasks();
		 if (CMusicManageActivity.handler != null)
		      CMusicManageActivity.handler.sendMessage(CMusicManageActivity.handler.obtainMessage(1109, list));
		 }
	}

	final void notifyDownloadsChanged()
	{
		CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1105));
	}

	public void onDownloadFinished(DownloadTask downloadTask)
	{
	   // Complete when the byte counts of a known size match or the state is 3. For example, 5000000
	   // of 5000000 counts as complete whatever the state, 0 of an unknown size 0 does not. States 4
	   // and 5 are failures, and any other state only saves progress.
	   if((downloadTask.totalSize>0&&downloadTask.downloadedSize==downloadTask.totalSize)||(downloadTask.state==3))
	   {
		  // The record is dropped before the temp file is renamed, and the LocalTrack path is
		  // built from the same final path that the rename targets.
		  activeThreads.remove(downloadTask.id);
		  DownloadStore.deleteTask(downloadTask.id);
		  renameDownloadFile(downloadTask);
		  LocalTrack localTrack=new LocalTrack();
		  localTrack.category = downloadTask.category;
		  localTrack.duration = downloadTask.duration;
		  localTrack.quality = downloadTask.quality;
		  localTrack.remark = downloadTask.remark;
		  localTrack.path = DownloadPaths.finalPath(downloadTask.id, downloadTask.name, downloadTask.type);
		  localTrack.name = downloadTask.name;
		  localTrack.action = downloadTask.action;
		  localTrack.coverUrl = downloadTask.coverUrl;
		  localTrack.id = downloadTask.id;
		  localTrack.date = downloadTask.date;
		  localTrack.summary = downloadTask.summary;
		  localTrack.author = downloadTask.author;
		  localTrack.totalSize = downloadTask.totalSize;
		  localTrack.type = downloadTask.type;
	      DownloadStore.addLocalTrack(localTrack);
	      // Only tasks created by addPlayDownload, or later given the play action, carry it, so
	      // only those are sent on as message 1102.
	      if(localTrack.action.equals("play"))
	    	  CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1102, new TrackMessage(localTrack)));
	      if(CMusicManageActivity.handler!=null)
	      {
	    	  CMusicManageActivity.handler.sendEmptyMessage(1108);
	      }
	      LogEntry log=new LogEntry(-1,new Date(System.currentTimeMillis()),701,"下载完成",0,downloadTask.name);
	      EventLog.add(log);
	    }
	   else
	   {
		   if((downloadTask.state==5)||(downloadTask.state==4))
		   {
			   CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "下载失败!媒体:" + downloadTask.name));
			   // Failed tasks leave activeThreads so startPendingDownloads can fill the slot, and
			   // are kept through saveFailedTask rather than deleted.
			   activeThreads.remove(downloadTask.id);
			   DownloadStore.saveFailedTask(downloadTask);
			   LogEntry log = new LogEntry(-1, new Date(System.currentTimeMillis()), 702, "下载失败", 0, downloadTask.name);
		      EventLog.add(log);
		    }
		   else
		   {
		      // Any other state only records the byte count; the thread stays in activeThreads.
		      DownloadStore.saveProgress(downloadTask.id, downloadTask.downloadedSize);
		   }
	    }
	}
	/**
	 * Any file already at the final path is deleted first so the temp file can take its name; if
	 * the temp file is absent or not writable, nothing is renamed.
	 */
	private void renameDownloadFile(DownloadTask t)
	{
		String filePath=DownloadPaths.finalPath(t.id, t.name, t.type);
		File file=new File(filePath);
		if(file.exists()&&file.canWrite())
			file.delete();
		filePath=DownloadPaths.tempPath(t.id, t.name, t.type);
		file=new File(filePath);
		if(file.exists()&&file.canWrite())
			file.renameTo(new File(DownloadPaths.finalPath(t.id, t.name, t.type)));
	}
	public void addDownload(AddDownloadEvent adde)
	{
	    	// Calls resetTask for the id before running the shared add logic in addDownloadTask.
	    	DownloadStore.resetTask(adde.id);
	    	addDownloadTask(adde);
	}
 	void addDownloadTask(AddDownloadEvent adde)
	{
		// A track already stored locally with type below 5000 is not downloaded again; the request
		// goes to the main screen as message 1114 instead.
		if(DownloadStore.hasLocalTrack(adde.id)&&adde.type<5000)
		{
			sendDownloadEvent(adde);
	    }
		else
		{
	    if(DownloadStore.hasTask(adde.id))
	    {
	    	DownloadTask task=DownloadStore.getTask(adde.id);
	    	// An existing record in state 0 is rebuilt from the event with state 2 and saved by
	    	// updateTask; states 1 and 4 are restarted; any other state is left as is.
	    	if(task.state==0)
	    	{
	    	task=new DownloadTask();
	    	task.category=adde.category;
			task.downloadedSize=0;
			task.duration=adde.duration;
			task.quality=adde.quality;
			task.remark="";
			task.name=adde.name;
			task.action="";
			task.coverUrl=adde.coverUrl;
			task.id=adde.id;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			try {
			    // If dateText does not parse, the exception is printed and date keeps its default.
			    task.date=sdf.parse(adde.dateText);
			 } catch (Exception e) {
			    e.printStackTrace();
		     }
			task.summary=adde.summary;
			task.author=adde.author;
			task.totalSize=adde.totalSize;
			task.type=adde.type;
			task.url=adde.url;
			task.state=2;
			// A result of -2 from the store means the list is full; the user gets a message and no
			// refresh is sent.
			if(DownloadStore.updateTask(task)==-2)
			{
				CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "下载列表已满。"));
			}
			else
			{
			  refreshDownloadList();
			}
	    	}
	    	else if((task.state==1)||(task.state==4))
	    	{
	    		DownloadStore.restartTask(adde.id);
	    		refreshDownloadList();
	    	}
	     }
	    else
	    {
		DownloadTask task=new DownloadTask();
		task.category=adde.category;
		task.downloadedSize=0;
		task.duration=adde.duration;
		task.quality=adde.quality;
		task.remark="";
		task.name=adde.name;
		task.action="";
		task.coverUrl=adde.coverUrl;
		task.id=adde.id;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try {
		    task.date=sdf.parse(adde.dateText);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		task.summary=adde.summary;
		task.author=adde.author;
		task.totalSize=adde.totalSize;
		task.type=adde.type;
		task.url=adde.url;
		// A new task with a non-empty url gets state 2; a null or empty url gives state 0, the
		// only state in which updateTaskProgress still writes values for an existing record.
		if(task.url!=null&&!task.url.equals(""))
			task.state=2;
		else task.state=0;
		
		if(DownloadStore.insertTask(task)==-2)
		{
			CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "下载列表已满。"));
		}
		else
		{
		 refreshDownloadList();
		}
	 }
		}
	}
	private void sendDownloadEvent(AddDownloadEvent adde)
	{
		Message mg=CMainActivity.mainHandler.obtainMessage(1114,adde);
		// Tags the forwarded event with AppConfig.SOURCE_ID in arg1.
		mg.arg1=AppConfig.SOURCE_ID;
		CMainActivity.mainHandler.sendMessage(mg);
	}
	public void removeFromPlaylist(PlaylistRemoveEvent pe)
	{
		if(CMainActivity.playlist!=null)
			CMainActivity.playlist.removeItem(pe.item);
	}
	public void addToPlaylist(PlaylistAddEvent pe)
	{
		if(CMainActivity.playlist!=null)
			CMainActivity.playlist.addItem(pe.item);
	}
	/**
	 * Progress is written when no record exists or the record is in state 0; records in other
	 * states are left unchanged.
	 */
	void updateTaskProgress(ResumeTaskEvent re)
	{
		if(DownloadStore.hasTask(re.id))
		{
			if(DownloadStore.getTask(re.id).state==0)
				DownloadStore.saveProgress(re.id, re.value);
		}
		else
		{
			DownloadStore.saveProgress(re.id, re.value);
		}
	}
	void handleCancelTask(CancelTaskEvent ce)
	{
		DownloadTask task=DownloadStore.getTask(ce.id);
		if(task!=null)
		{
			DownloadThread dt=activeThreads.get(ce.id);
			if(dt!=null)
			{
				dt.setRunning(false);
				activeThreads.remove(ce.id);
			}
			DownloadStore.deleteTask(ce.id);
			deleteDownloadFile(task);
			refreshDownloadList();
		}
	}
	void handlePlayState(PlayStateEvent pe)
	{
		// Only tracks that are not stored locally yet
		if(!DownloadStore.hasLocalTrack(pe.id))
		{
			if(DownloadStore.hasTask(pe.id))
			{
				if(DownloadStore.getTask(pe.id).state==0)
					DownloadStore.saveProgress(pe.id, pe.value);
			}
			else
			{
				DownloadStore.saveProgress(pe.id, pe.value);
			}
		}
	}
	/**
	 * Logs the cancellation and sends the stored track as message 1104; an id with no local track
	 * does nothing.
	 */
	void handleCancelPlay(CancelPlayEvent ce)
	{
		LocalTrack track=DownloadStore.getLocalTrack(ce.id);
		if(track!=null)
		{
			EventLog.add(new LogEntry(-1,new Date(System.currentTimeMillis()),801,"取消点播",0,track.name));
			CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1104, new TrackMessage(track)));
		}
	}
	void handlePlayRequest(PlayRequestEvent pe)
	{
		// Without a local copy the request is forwarded as message 1117 tagged with
		// AppConfig.SOURCE_ID; with one, the stored track is sent for playback as message 1102.
		if(!DownloadStore.hasLocalTrack(pe.id))
		{
			Message mg=CMainActivity.mainHandler.obtainMessage(1117,pe);
			mg.arg1=AppConfig.SOURCE_ID;
			CMainActivity.mainHandler.sendMessage(mg);
		}
		else
		{
			LocalTrack track=DownloadStore.getLocalTrack(pe.id);
			if(track!=null)
				CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1102, new TrackMessage(track)));
		}
	}
	/**
	 * Like addDownloadTask but sets the action to play so onDownloadFinished sends the track for
	 * playback; it does not check for a local track and sends no list refresh.
	 */
	public void addPlayDownload(PlayRequestEvent pe)
	{
		 if(DownloadStore.hasTask(pe.id))
		    {
		    	DownloadTask task=DownloadStore.getTask(pe.id);
		    	if(task.state==0)
		    	{
		    	task=new DownloadTask();
		    	task.category=pe.category;
				task.downloadedSize=0;
				task.duration=pe.duration;
				task.quality=pe.quality;
				task.remark="";
				task.name=pe.name;
				task.action="play";
				task.coverUrl=pe.coverUrl;
				task.id=pe.id;
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				try {
				    task.date=sdf.parse(pe.dateText);
				 } catch (Exception e) {
				    e.printStackTrace();
			     }
				task.summary=pe.summary;
				task.author=pe.author;
				task.totalSize=pe.totalSize;
				task.type=pe.type;
				task.url=pe.url;
				task.state=2;
				if(DownloadStore.updateTask(task)==-2)
				{
					CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "下载列表已满。"));
				}
		    	}
		    	else if(task.state==1)
		    	{
		    		DownloadStore.resumeWithAction(pe.id,"play");
		    	}
		    	else DownloadStore.setAction(pe.id,"play");
		     }
		    else
		    {
			DownloadTask task=new DownloadTask();
			task.category=pe.category;
			task.downloadedSize=0;
			task.duration=pe.duration;
			task.quality=pe.quality;
			task.remark="";
			task.name=pe.name;
			task.action="play";
			task.coverUrl=pe.coverUrl;
			task.id=pe.id;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			try {
			    task.date=sdf.parse(pe.dateText);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			task.summary=pe.summary;
			task.author=pe.author;
			task.totalSize=pe.totalSize;
			task.type=pe.type;
			task.url=pe.url;
		    if(task.url!=null&&!task.url.equals(""))
			 task.state=2;
		    else task.state=0;
			if(DownloadStore.insertTask(task)==-2)
			{
				CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1065, "下载列表已满。"));
			}
		   }

	}
	/**
	 * Fills free slots from getPendingTasks in list order. For example, with one active thread and
	 * three pending tasks, only the first pending task not already running is started before the
	 * limit of 2 is reached.
	 */
	public void startPendingDownloads()
	{
		if(activeThreads.size()<maxConcurrent)
		{
			ArrayList<DownloadTask> dts=DownloadStore.getPendingTasks();
			for(int i=0;i<dts.size()&&activeThreads.size()<maxConcurrent;i++)
			{
				if(activeThreads.get(dts.get(i).id)==null)
				{
					// Each started task is marked state 6 in its object and in the store, handed
					// to its own DownloadThread as message 1106, then recorded by id.
					dts.get(i).state=6;
					DownloadStore.markStarted(dts.get(i).id);
					DownloadThread dt=new DownloadThread();
					Message msg=dt.getHandler().obtainMessage();
					msg.what=1106;
					msg.obj=dts.get(i);
					dt.getHandler().sendMessage(msg);
					activeThreads.put(dts.get(i).id, dt);
					LogEntry log=new LogEntry(-1,new Date(System.currentTimeMillis()),700,"开始下载",0,dts.get(i).name);
			        EventLog.add(log);
				}
			}
		}

	}
}
