package com.example.pmyihangWuLing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helpers: start the app and let its threads run. */
public class TestApp
{
	public static Activity start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup().get();
	}

	/** Waits until the handler's thread has handled what was sent to it before. */
	public static void drain(Handler handler) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		handler.post(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	/** Runs the main looper and the workers' loopers until neither has more to do now. */
	public static void settle() throws InterruptedException
	{
		for (int i = 0; i < 3; i++) {
			drain(CMainActivity.stateDispatcher.getHandler());
			drain(CMainActivity.downloadManager.getHandler());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Handler pendingHandler() throws Exception
	{
		Field f = CMainActivity.stateDispatcher.getClass().getDeclaredField("pendingHandler");
		f.setAccessible(true);
		return (Handler)f.get(CMainActivity.stateDispatcher);
	}
}
