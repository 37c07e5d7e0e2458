/*
 * Helpers that start the app the way the launcher does, push messages to its handlers and run
 * Robolectric's paused main looper. They also drain the dispatcher and download threads, so
 * assertions see finished work. The rest read started intents, icon resources and the shadow
 * telephony.
 */
package com.example.pmyihangWuLing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.example.model.PromptInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helpers: start the app and let its threads run. */
public class TestApp
{
	public static Activity start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The activity class comes from the package's launch intent, so the test starts whatever
		// the manifest names as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup().get();
	}

	/** Waits until the handler's thread has handled what was sent to it before. */
	public static void drain(Handler handler) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		// The posted runnable runs only after everything already queued on that looper. After five
		// seconds the wait gives up without failing.
		handler.post(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	/** Runs the main looper and the workers' loopers until neither has more to do now. */
	public static void settle() throws InterruptedException
	{
		// Three rounds are needed because handled work can post to another thread; each round
		// carries the work one hop further, for example dispatcher to main looper to download
		// worker.
		for (int i = 0; i < 3; i++) {
			drain(CMainActivity.stateDispatcher.getHandler());
			drain(CMainActivity.downloadManager.getHandler());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Handler pendingHandler() throws Exception
	{
		// pendingHandler is a non-public field, so it is read by reflection from the dispatcher's
		// class.
		Field f = CMainActivity.stateDispatcher.getClass().getDeclaredField("pendingHandler");
		f.setAccessible(true);
		return (Handler)f.get(CMainActivity.stateDispatcher);
	}

	/** Opens the navigation screen as the main page does for a prompt. */
	public static CNavigatorActivity navigate(int x, int y) throws Exception
	{
		// The main page is asked to navigate the same way it is for a prompt. Robolectric does not
		// launch the requested activity, so it is built here from the started intent.
		CMainActivity.mainHandler.obtainMessage(1135, prompt(null, x, y)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		CNavigatorActivity activity = Robolectric.buildActivity(CNavigatorActivity.class, started()).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 20 ms and idles the main looper between checks. It throws AssertionError
		// after five seconds and settles once the condition holds.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met");
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	public static ShadowTelephonyManager telephony()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
	}

	public static PromptInfo prompt(String content, int x, int y)
	{
		PromptInfo prompt = new PromptInfo();
		prompt.content = content;
		prompt.x = x;
		prompt.y = y;
		return prompt;
	}

	/** The activity that the app asked to start last, or null. */
	public static Intent started()
	{
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// intent or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The drawable resource that an ImageView of the activity shows. */
	public static int icon(Activity activity, int viewId)
	{
		// getCreatedFromResId gives the resource id that the drawable was loaded from.
		return shadowOf(((ImageView)activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	public static void idleFor(long ms)
	{
		// Advances the paused main looper's clock by the given time, running every delayed message
		// that falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void tap(Activity activity, int viewId) throws InterruptedException
	{
		activity.findViewById(viewId).performClick();
		settle();
	}

	/** Sends a message to the prompt worker (the state dispatcher) and lets it run. */
	public static void dispatch(int what, Object obj) throws InterruptedException
	{
		CMainActivity.stateDispatcher.getHandler().obtainMessage(what, obj).sendToTarget();
		settle();
	}
}
