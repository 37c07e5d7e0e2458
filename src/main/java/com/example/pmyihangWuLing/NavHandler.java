/*
 * On 1048, shows a server prompt and schedules a 1049 for AppConfig.promptCountdown seconds later,
 * so 10 gives 10,000 ms. The 1049 closes the dialog and ends navigation with that prompt, as
 * PromptConfirmListener does, unless PromptCancelListener removes it first. 1085 and 1086 redraw
 * the play state.
 */
package com.example.pmyihangWuLing;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.example.model.PromptInfo;
import com.example.util.AppConfig;

/** The navigation screen's handler: prompts from the prompt worker, and call and talk changes. */
class NavHandler extends Handler
{
	final CNavigatorActivity activity;
	private AlertDialog promptDialog;

	NavHandler(CNavigatorActivity activity)
	{
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1048:
			// The dialog is built on the application context, so it is shown as an overlay window.
			promptDialog = activity.createPromptDialog((PromptInfo)msg.obj);
			promptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			promptDialog.show();
			// Left alone, the prompt confirms itself when the countdown ends.
			sendMessageDelayed(obtainMessage(1049, msg.obj), AppConfig.promptCountdown * 1000L);
			return;
		case 1049:
			// promptDialog is the dialog that the last 1048 showed.
			promptDialog.dismiss();
			activity.exitNavigation((PromptInfo)msg.obj);
			return;
		case 1085:
		case 1086:
			activity.refreshPlayState();
			return;
		default:
			return;
		}
	}
}
