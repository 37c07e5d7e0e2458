/*
 * Startup: onCreate loads the settings and opens the database, then builds every shared manager
 * into static fields that handlers and workers across the app reach directly. The order matters.
 * Settings come first so that storage paths exist. The prompt worker exists before CallManager,
 * whose call-state changes are sent to it. mode is set to READY only after every manager is in
 * place. Without a ready SIM, the SMS and call managers stay null.
 */
package com.example.pmyihangWuLing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.example.model.Playlist;
import com.example.storage.DownloadStore;
import com.example.util.AppConfig;
import com.example.util.ModeConstants;
import com.example.worker.CallManager;
import com.example.worker.DownloadManager;
import com.example.worker.PromptWorker;
import com.example.worker.TalkManager;

/** The main page and the app's start: loads the settings and creates the managers and workers. */
public class CMainActivity extends Activity
{
	public static Dialog waitDialog;
	/**
	 * Built on the application context, so messages handled here do not hold this activity.
	 */
	public static Handler mainHandler;
	/** Both null while no SIM card is ready. */
	public static SmsManager smsManager;
	public static CallManager callManager;
	public static TalkManager talkManager;
	public static PromptWorker stateDispatcher;
	public static MediaPlayer playerController;
	public static Playlist playlist;
	public static DownloadManager downloadManager;
	public static int runMode = ModeConstants.MODE_NORMAL;
	public static int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppConfig.load(this);
		DownloadStore.init(this);
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		AppConfig.simSerial = tm.getSimSerialNumber();
		// Created but not shown, so showProgressDialog always has a dialog to dismiss before it
		// puts up a new one.
		waitDialog = new ProgressDialog(this);
		mainHandler = new MainHandler(getApplicationContext());
		stateDispatcher = new PromptWorker();
		boolean simReady = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		smsManager = simReady ? SmsManager.getDefault() : null;
		callManager = simReady ? new CallManager(this) : null;
		talkManager = new TalkManager();
		playerController = new MediaPlayer();
		playlist = new Playlist();
		downloadManager = new DownloadManager();
		mode = ModeConstants.READY;
	}
}
