/*
 * Drives the navigation screen's secretary, assistant, dial and talk icons and checks the results:
 * the ACTION_CALL intents, callManager.callState and the icon drawables they leave. It also checks
 * the toasts shown when a running talk, a running call, a missing SIM, a missing manager or a
 * missing user blocks the action. Setup stores phone numbers and a user id, gives the shadow
 * telephony a SIM serial, starts the app and opens navigation.
 */
package com.example.pmyihangWuLing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.example.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTalkTest
{
	private static final String NO_SIM = "检测不到SIM卡。使用 秘书/对讲/简讯 等用户功能，请插入SIM卡。";
	private static final String IN_CALL = "正在通话中，请结束当前通话！";
	private CNavigatorActivity a;

	@Before
	public void openNavigation() throws Exception
	{
		// commit() writes synchronously, so the numbers and user id are stored before
		// TestApp.start() runs and the expected tel: numbers can be asserted.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
			.putString("serviceCenterPhone", "10086").putString("assistantPhone", "13800000000").putLong("userId", 7).commit();
		// With a SIM serial present the SIM check passes by default; the no-SIM branch is reached
		// by clearing AppConfig.simSerial instead.
		TestApp.telephony().setSimSerialNumber("89860012345678901234");
		TestApp.start();
		a = TestApp.navigate(11639747, 3990881);
	}

	/** Taps the icon to call, then again to hang up. */
	private void callAndHangUp(int icon, String number, int state, int callingImage, int restImage) throws Exception
	{
		TestApp.tap(a, icon);
		Intent call = TestApp.started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
		// state is the callState each icon leaves while calling: 1 for the secretary, 2 for the
		// assistant.
		assertEquals(state, CMainActivity.callManager.callState);
		assertEquals(callingImage, TestApp.icon(a, icon));
		// A second tap on the same icon hangs up, so callState returns to 0 and the icon returns
		// to its resting drawable.
		TestApp.tap(a, icon);
		assertEquals(0, CMainActivity.callManager.callState);
		assertEquals(restImage, TestApp.icon(a, icon));
	}

	@Test
	public void secretaryIconCallsTheServiceCentre() throws Exception
	{
		callAndHangUp(R.id.CNavigate_IV_secretary, "10086", 1, R.drawable.icon_secrery2, R.drawable.icon_secrery);
	}

	@Test
	public void secretaryIconChecksTalkCallAndSim() throws Exception
	{
		// Each blocking condition is set and then cleared before the next one is tested, so every
		// tap hits exactly one check: talk, then call, then SIM.
		CMainActivity.talkManager.talkType = 0;
		TestApp.tap(a, R.id.CNavigate_IV_secretary);
		assertEquals("正在对讲中，请结束当前对讲！", ShadowToast.getTextOfLatestToast());
		CMainActivity.talkManager.talkType = -1;
		CMainActivity.callManager.callState = 3;
		TestApp.tap(a, R.id.CNavigate_IV_secretary);
		assertEquals(IN_CALL, ShadowToast.getTextOfLatestToast());
		CMainActivity.callManager.callState = 0;
		AppConfig.simSerial = null;
		TestApp.tap(a, R.id.CNavigate_IV_secretary);
		assertEquals(NO_SIM, ShadowToast.getTextOfLatestToast());
		// When the SIM check refuses, no call is placed and callState stays 0.
		assertEquals(0, CMainActivity.callManager.callState);
		// Clearing the toasts ensures the next assertion sees a new toast. Even with callManager
		// null, the tap shows the no-SIM message instead of failing.
		ShadowToast.reset();
		CMainActivity.callManager = null;
		TestApp.tap(a, R.id.CNavigate_IV_secretary);
		assertEquals(NO_SIM, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void assistantIconCallsTheAssistantOrTellsHowToSetOne() throws Exception
	{
		callAndHangUp(R.id.CNavigate_IV_I66Phone, "13800000000", 2, R.drawable.main_activity_logo_hangon2, R.drawable.main_activity_logo);
		// An empty assistant number shows the alert titled 助理电话 instead of calling. The alert
		// closes by itself within 3000 ms of main-looper time.
		AppConfig.assistantPhone = "";
		TestApp.tap(a, R.id.CNavigate_IV_I66Phone);
		Dialog tip = ShadowAlertDialog.getLatestDialog();
		assertEquals("助理电话", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(tip.isShowing());
		TestApp.idleFor(3000);
		assertFalse(tip.isShowing());
	}

	@Test
	public void dialIconAnswersAndEndsARingingCall() throws Exception
	{
		// A ringing state from the shadow telephony reaches callManager as state 4 once settled.
		// The first tap answers the call (3) and the second tap ends it (0).
		TestApp.telephony().setCallState(TelephonyManager.CALL_STATE_RINGING);
		TestApp.settle();
		assertEquals(4, CMainActivity.callManager.callState);
		assertEquals(View.VISIBLE, a.findViewById(R.id.CNavigate_IV_dial).getVisibility());
		assertEquals(R.drawable.main_hangoff, TestApp.icon(a, R.id.CNavigate_IV_dial));
		TestApp.tap(a, R.id.CNavigate_IV_dial);
		assertEquals(3, CMainActivity.callManager.callState);
		assertEquals(R.drawable.main_hangon, TestApp.icon(a, R.id.CNavigate_IV_dial));
		TestApp.tap(a, R.id.CNavigate_IV_dial);
		assertEquals(0, CMainActivity.callManager.callState);
		// If the phone rings and then goes idle without a tap, callState goes back to 0 and the
		// dial icon is hidden again.
		TestApp.telephony().setCallState(TelephonyManager.CALL_STATE_RINGING);
		TestApp.telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.settle();
		assertEquals(0, CMainActivity.callManager.callState);
		assertEquals(View.GONE, a.findViewById(R.id.CNavigate_IV_dial).getVisibility());
	}

	@Test
	public void talkIconStartsAndEndsATalk() throws Exception
	{
		// performClick is used without settle, so the progress dialog can be checked before
		// TalkManager handles 1040 and dismisses it.
		a.findViewById(R.id.CNavigate_IV_talk).performClick();
		assertEquals("正在发起对讲，请稍等···", shadowOf((android.app.ProgressDialog)ShadowDialog.getLatestDialog()).getMessage());
		TestApp.settle();
		assertEquals(0, CMainActivity.talkManager.talkType);
		assertFalse(CMainActivity.waitDialog.isShowing());
		assertEquals(R.drawable.stop_tts, TestApp.icon(a, R.id.CNavigate_IV_talk));
		// A tap that comes too soon after the previous one only shows the too-frequent toast.
		// Moving lastTalkClickTime 3001 ms into the past lets the next click through, and that
		// click ends the talk.
		TestApp.tap(a, R.id.CNavigate_IV_talk);
		assertEquals("请不要频繁点击对讲按钮！", ShadowToast.getTextOfLatestToast());
		CMainActivity.talkManager.lastTalkClickTime -= 3001;
		a.findViewById(R.id.CNavigate_IV_talk).performClick();
		assertEquals("正在结束IP对讲，请稍等···", shadowOf((android.app.ProgressDialog)ShadowDialog.getLatestDialog()).getMessage());
		TestApp.settle();
		assertEquals(-1, CMainActivity.talkManager.talkType);
		assertEquals(R.drawable.icon_talk, TestApp.icon(a, R.id.CNavigate_IV_talk));
	}

	@Test
	public void talkIconChecksUserCallAndManager() throws Exception
	{
		// callState 2 blocks the talk with the in-call toast. A null talkManager gives the
		// initialising toast. With userId -1 and the manager still null, the user message is
		// shown, so the user check is made before the manager check.
		CMainActivity.callManager.callState = 2;
		TestApp.tap(a, R.id.CNavigate_IV_talk);
		assertEquals(IN_CALL, ShadowToast.getTextOfLatestToast());
		CMainActivity.callManager.callState = 0;
		CMainActivity.talkManager = null;
		TestApp.tap(a, R.id.CNavigate_IV_talk);
		assertEquals("对讲正在初始化···", ShadowToast.getTextOfLatestToast());
		AppConfig.userId = -1;
		TestApp.tap(a, R.id.CNavigate_IV_talk);
		assertEquals("没有检测到用户，请先注册", ShadowToast.getTextOfLatestToast());
	}
}
