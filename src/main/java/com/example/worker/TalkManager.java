/*
 * Holds call-independent talk and TTS state, which is changed on the main looper. Message 1040
 * toggles between no talk and an IP talk, dismisses the shared wait dialog and sends 1086 to the
 * state dispatcher so that talk icons refresh.
 */
package com.example.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.pmyihangWuLing.CMainActivity;

/**
 * Talk state. talkType: -1 none, 0 IP talk, 1 line talk; ttsState 15 is idle; dialogState 0 idle,
 * 1 busy. 1040 starts an IP talk when none runs and ends the running one otherwise.
 */
public class TalkManager
{
	public int talkType = -1;
	public long lastTalkClickTime;
	public int ttsState = 15;
	public int dialogState;
	private final Handler handler = new Handler(Looper.getMainLooper(), this::handle);

	public Handler getHandler()
	{
		return handler;
	}

	private boolean handle(Message msg)
	{
		if (msg.what == 1040) {
			if (talkType == -1) {
				talkType = 0;
				dialogState = 1;
			} else {
				talkType = -1;
				dialogState = 0;
			}
			CMainActivity.waitDialog.dismiss();
			CMainActivity.stateDispatcher.getHandler().sendEmptyMessage(1086);
		}
		// Every message is reported as handled, so any message other than 1040 is dropped.
		return true;
	}
}
