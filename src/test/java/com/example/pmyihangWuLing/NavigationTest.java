/*
 * Tests the navigation screen that the main page opens through mainHandler message 1135. It covers
 * the destination name from a stub geocoder, ending navigation with the back icon or key, the SIM
 * check on the SMS icon, icon layout on rotation, pausing the player and prompts that arrive while
 * navigating. It also tests how the prompt worker forwards prompts to the main page and refreshes
 * the call and talk icons.
 */
package com.example.pmyihangWuLing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.model.LocalTrack;
import com.example.model.PromptInfo;
import com.example.model.TrackMessage;
import com.example.util.AppConfig;
import com.example.util.ModeConstants;
import com.example.util.StatusUtil;
import com.sun.net.httpserver.HttpServer;

import geocoder.GeocodeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest
{
	/**
	 * The lookup is expected on AsyncTask.SERIAL_EXECUTOR, which runs tasks one at a time in
	 * order. Once a countdown queued behind the lookup has run, the lookup has finished, and
	 * idling the main looper delivers its result.
	 */
	private static void geocoded() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensNavigationAndNamesTheDestination() throws Exception
	{
		// Port 0 picks a free port; the server answers from the places in the CSV stub.
		HttpServer geocoder = GeocodeServer.start(0, "stubs/geocoder/places.csv");
		TestApp.start();
		String url = "http://127.0.0.1:" + geocoder.getAddress().getPort();
		AppConfig.geocodeUrl = url + "/geocode";
		CNavigatorActivity a = TestApp.navigate(11639747, 3990881);
		geocoded();
		assertEquals("天安门", StatusUtil.destination);
		assertTrue(StatusUtil.navigating);
		assertEquals(ModeConstants.MODE_NORMAL, CMainActivity.runMode);
		assertEquals(1, ((ViewGroup)a.findViewById(R.id.CNavigatorActivity_mapview)).getChildCount());
		assertSame(a.navHandler, TestApp.pendingHandler());
		TestApp.navigate(12149051, 3124043);
		geocoded();
		assertEquals("上海外滩", StatusUtil.destination);
		// A missing path and then a stopped server are tried in turn. Neither failure changes the
		// name kept from the last successful lookup.
		AppConfig.geocodeUrl = url + "/missing";
		TestApp.navigate(11639747, 3990881);
		geocoded();
		geocoder.stop(0);
		AppConfig.geocodeUrl = url + "/geocode";
		TestApp.navigate(11639747, 3990881);
		geocoded();
		assertEquals("上海外滩", StatusUtil.destination);
	}

	@Test
	public void backIconAndBackKeyEndNavigation() throws Exception
	{
		TestApp.start();
		CNavigatorActivity a = TestApp.navigate(11639747, 3990881);
		// The back icon finishes the screen, removes the map view and sets mainPageActive.
		// navigating stays true until 1500 ms of main-looper time have passed.
		a.findViewById(R.id.CNavigate_IV_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(0, ((ViewGroup)a.findViewById(R.id.CNavigatorActivity_mapview)).getChildCount());
		assertTrue(a.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("mainPageActive", false));
		assertTrue(StatusUtil.navigating);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(StatusUtil.navigating);
		a = TestApp.navigate(11639747, 3990881);
		// The back key needs both the down event and the up event before the screen finishes.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsIconOpensMessagesOnlyWithASim() throws Exception
	{
		TestApp.start();
		TestApp.navigate(11639747, 3990881).findViewById(R.id.CNavigate_IV_sm).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CShortNewsActivity.class.getName(), started.getComponent().getClassName());
		// The app is started again after the SIM is removed, and the new navigation screen refuses
		// to open messages and shows the no-SIM toast.
		TestApp.telephony().setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
		TestApp.start();
		TestApp.navigate(11639747, 3990881).findViewById(R.id.CNavigate_IV_sm).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检测不到SIM卡"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void rotationLaysTheIconsOut() throws Exception
	{
		TestApp.start();
		CNavigatorActivity a = TestApp.navigate(11639747, 3990881);
		LinearLayout left = a.findViewById(R.id.CNavigate_LinearLayout_left);
		Configuration c = new Configuration(a.getResources().getConfiguration());
		// In landscape the left bar is horizontal with the SMS icon first and the assistant icon
		// third. Portrait reverses that order and moves the spacing to bottom margins and bottom
		// padding.
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		a.onConfigurationChanged(c);
		assertEquals(LinearLayout.HORIZONTAL, left.getOrientation());
		assertEquals(R.id.CNavigate_IV_sm, left.getChildAt(0).getId());
		assertEquals(R.id.CNavigate_IV_I66Phone, left.getChildAt(2).getId());
		assertEquals(23, ((LinearLayout.LayoutParams)left.getChildAt(0).getLayoutParams()).rightMargin);
		assertEquals(0, ((LinearLayout.LayoutParams)left.getChildAt(2).getLayoutParams()).rightMargin);
		assertEquals(105, left.getPaddingLeft());
		c.orientation = Configuration.ORIENTATION_PORTRAIT;
		a.onConfigurationChanged(c);
		assertEquals(LinearLayout.VERTICAL, left.getOrientation());
		assertEquals(R.id.CNavigate_IV_I66Phone, left.getChildAt(0).getId());
		assertEquals(R.id.CNavigate_IV_sm, left.getChildAt(2).getId());
		LinearLayout.LayoutParams first = (LinearLayout.LayoutParams)left.getChildAt(0).getLayoutParams();
		assertEquals(0, first.rightMargin);
		assertEquals(15, first.bottomMargin);
		assertEquals(225, left.getPaddingBottom());
	}

	@Test
	public void pausePausesThePlayerOnlyWhenSet() throws Exception
	{
		TestApp.start();
		CNavigatorActivity a = TestApp.navigate(11639747, 3990881);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/m/1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		LocalTrack track = new LocalTrack();
		track.path = "/m/1.mp3";
		// 1102 on the main handler plays the track. onPause leaves it playing unless
		// AppConfig.pauseOnBackground is set.
		CMainActivity.mainHandler.obtainMessage(1102, new TrackMessage(track)).sendToTarget();
		TestApp.settle();
		ShadowMediaPlayer player = shadowOf(CMainActivity.playerController);
		a.onPause();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		a.onResume();
		AppConfig.pauseOnBackground = true;
		a.onPause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
	}

	@Test
	public void promptWhileNavigatingAsksTheDriver() throws Exception
	{
		TestApp.start();
		CNavigatorActivity a = TestApp.navigate(11639747, 3990881);
		PromptInfo prompt = TestApp.prompt("前方拥堵", 12149051, 3124043);
		prompt.detail = "建议绕行";
		// While navigation is open, 1001 reaches the navigation screen and asks the driver. The
		// message holds the content, the detail and a 10-second countdown. Accepting finishes the
		// screen, and 1500 ms later a new navigation starts with the prompt's coordinates.
		TestApp.dispatch(1001, prompt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("导航提示", shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.startsWith("前方拥堵\r\n建议绕行\r\n") && message.endsWith("(10)秒"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.settle();
		assertTrue(a.isFinishing());
		TestApp.idleFor(1500);
		assertEquals(12149051, TestApp.started().getIntExtra("end_x", 0));
		a = TestApp.navigate(11639747, 3990881);
		TestApp.dispatch(1001, prompt);
		// Declining keeps the current navigation, and nothing is started even after 12000 ms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.settle();
		TestApp.idleFor(12000);
		assertFalse(a.isFinishing());
		assertNull(TestApp.started());
		TestApp.dispatch(1001, prompt);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Without a click, the countdown closes the dialog after 10000 ms and acts as an accept.
		TestApp.idleFor(10000);
		assertTrue(a.isFinishing());
		assertFalse(dialog.isShowing());
		TestApp.idleFor(1500);
		assertEquals(3124043, TestApp.started().getIntExtra("end_y", 0));
	}

	@Test
	public void promptWorkerHandsPromptsToTheMainPage() throws Exception
	{
		TestApp.start();
		// With no navigation screen open, 1001 goes straight to the main page, which starts
		// navigation to the prompt.
		TestApp.dispatch(1001, TestApp.prompt("a", 1, 2));
		assertEquals(1, TestApp.started().getIntExtra("end_x", 0));
		// In mode 0 the prompt is held. It is started after AppConfig.RETRY_DELAY once mode is
		// READY again.
		CMainActivity.mode = 0;
		TestApp.dispatch(1001, TestApp.prompt("b", 3, 4));
		assertNull(TestApp.started());
		CMainActivity.mode = ModeConstants.READY;
		TestApp.idleFor(AppConfig.RETRY_DELAY);
		TestApp.settle();
		assertEquals(3, TestApp.started().getIntExtra("end_x", 0));
		CMainActivity.mode = 0;
		// 1087 starts navigation even in mode 0.
		TestApp.dispatch(1087, TestApp.prompt("c", 5, 6));
		assertEquals(5, TestApp.started().getIntExtra("end_x", 0));
		CMainActivity.mode = ModeConstants.READY;
		TestApp.navigate(11639747, 3990881);
		// 1051 clears the pending handler and starts navigation to the prompt.
		TestApp.dispatch(1051, TestApp.prompt("d", 7, 8));
		assertNull(TestApp.pendingHandler());
		assertEquals(7, TestApp.started().getIntExtra("end_x", 0));
		// 1004 stops the dispatcher thread; join waits up to 5000 ms for it to end.
		CMainActivity.stateDispatcher.getHandler().sendEmptyMessage(1004);
		CMainActivity.stateDispatcher.join(5000);
		assertFalse(CMainActivity.stateDispatcher.isAlive());
	}

	@Test
	public void callAndTalkChangesRefreshTheIcons() throws Exception
	{
		TestApp.start();
		CNavigatorActivity a = TestApp.navigate(11639747, 3990881);
		CMainActivity.callManager.callState = 2;
		// 1085 redraws the call icons from callState: 2 shows the assistant in-call icon, and 4
		// shows the dial icon with its answer image.
		TestApp.dispatch(1085, null);
		assertEquals(R.drawable.main_activity_logo_hangon2, TestApp.icon(a, R.id.CNavigate_IV_I66Phone));
		CMainActivity.callManager.callState = 4;
		TestApp.dispatch(1085, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.CNavigate_IV_dial).getVisibility());
		assertEquals(R.drawable.main_hangoff, TestApp.icon(a, R.id.CNavigate_IV_dial));
		CMainActivity.talkManager.dialogState = 1;
		// The talk icon shows stop_tts while dialogState is 1 or ttsState is not 15, for example
		// 12. It shows icon_talk only when both are idle.
		TestApp.dispatch(1086, null);
		assertEquals(R.drawable.stop_tts, TestApp.icon(a, R.id.CNavigate_IV_talk));
		CMainActivity.talkManager.dialogState = 0;
		CMainActivity.talkManager.ttsState = 12;
		TestApp.dispatch(1086, null);
		assertEquals(R.drawable.stop_tts, TestApp.icon(a, R.id.CNavigate_IV_talk));
		CMainActivity.talkManager.ttsState = 15;
		TestApp.dispatch(1086, null);
		assertEquals(R.drawable.icon_talk, TestApp.icon(a, R.id.CNavigate_IV_talk));
	}
}
