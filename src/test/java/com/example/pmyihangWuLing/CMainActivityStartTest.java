/*
 * Boots the app through its launch intent and checks that every static manager and worker exists
 * after start. It also checks that message 1050 makes the given handler the prompt worker's
 * pending handler.
 */
package com.example.pmyihangWuLing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Handler;

import com.example.util.ModeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android starts it: the launcher's activity of the package. */
@RunWith(RobolectricTestRunner.class)
public class CMainActivityStartTest
{
	@Test
	public void startCreatesTheManagersAndWorkers() throws Exception
	{
		assertEquals(CMainActivity.class, TestApp.start().getClass());
		assertEquals(ModeConstants.READY, CMainActivity.mode);
		assertNotNull(CMainActivity.callManager);
		assertNotNull(CMainActivity.smsManager);
		assertNotNull(CMainActivity.talkManager);
		assertNotNull(CMainActivity.downloadManager.getHandler());
		assertNotNull(CMainActivity.playerController);
		Handler reply = new Handler(android.os.Looper.getMainLooper());
		// The handler travels as the message's obj. settle() lets the dispatcher thread store it
		// before the reflective read of the private field.
		CMainActivity.stateDispatcher.getHandler().obtainMessage(1050, reply).sendToTarget();
		TestApp.settle();
		assertSame(reply, TestApp.pendingHandler());
	}
}
