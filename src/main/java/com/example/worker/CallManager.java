/*
 * Tracks the phone's call state and runs call commands on the main looper: 1007 dials a
 * ContactInfo and classifies its number, and 1045 hangs up. A PhoneStateListener moves the state
 * to ringing or idle. The off-hook state is not mapped, so a call keeps the state its dial set.
 * Every change goes through setCallState, which sends 1085 to the prompt worker, so
 * stateDispatcher must exist before this manager is built.
 */
package com.example.worker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.example.model.ContactInfo;
import com.example.pmyihangWuLing.CMainActivity;
import com.example.util.AppConfig;

/**
 * Places and ends calls. callState: 0 idle, 1 calling the service centre, 2 calling the assistant,
 * 3 in a call, 4 ringing, 5 another outgoing call. Every change is dispatched as 1085.
 */
public class CallManager
{
	public int callState;
	public final Context context;
	private final Handler handler;

	public CallManager(Context context)
	{
		// The application context outlives the activity that built the manager, and
		// DownloadPaths.answerCall reaches the telecom service through it.
		this.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper(), this::handle);
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String number)
			{
				if (state == TelephonyManager.CALL_STATE_RINGING)
					setCallState(4);
				else if (state == TelephonyManager.CALL_STATE_IDLE)
					setCallState(0);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public Handler getHandler()
	{
		return handler;
	}

	private boolean handle(Message msg)
	{
		if (msg.what == 1007) {
			ContactInfo contact = (ContactInfo)msg.obj;
			context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// The service centre is checked first, so if both settings hold the same number the
			// state is 1.
			setCallState(contact.number.equals(AppConfig.serviceCenterPhone) ? 1 : contact.number.equals(AppConfig.assistantPhone) ? 2 : 5);
		} else if (msg.what == 1045) {
			((TelecomManager)context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			setCallState(0);
		}
		return true;
	}

	private void setCallState(int state)
	{
		callState = state;
		CMainActivity.stateDispatcher.getHandler().sendEmptyMessage(1085);
	}
}
