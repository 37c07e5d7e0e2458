/*
 * Runs its own looper thread for prompts and routes each one to one of two places. If a navigation
 * screen has registered pendingHandler, the prompt goes there as message 1048; otherwise it goes
 * to the main page's static mainHandler as message 1135. syncPlayState forwards an empty message
 * only while such a handler is set.
 */
package com.example.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.example.model.PromptInfo;
import com.example.pmyihangWuLing.CMainActivity;

/**
 * The prompt worker: its own looper thread, whose ManagerMessageHandler takes prompts (1001) and
 * hands them to the open navigation screen (pendingHandler, set by 1050) or to the main page.
 */
public class PromptWorker extends HandlerThread
{
	Handler handler;
	Looper looper;
	volatile Handler pendingHandler;

	public PromptWorker()
	{
		super("PromptWorker");
		// The thread is started before getLooper(), because HandlerThread.getLooper waits until
		// the running thread has prepared its looper.
		start();
		looper = getLooper();
		handler = new ManagerMessageHandler(this, looper);
	}

	public Handler getHandler()
	{
		return handler;
	}

	void handlePrompt(PromptInfo prompt)
	{
		// The volatile field is read once into a local, so the null check and the send use the
		// same handler even if another thread clears or replaces it in between.
		Handler h = pendingHandler;
		if (h != null)
			h.sendMessage(h.obtainMessage(1048, prompt));
		else
			processPrompt(prompt);
	}

	/** Starts navigation to the prompt from the main page. */
	void processPrompt(PromptInfo prompt)
	{
		CMainActivity.mainHandler.sendMessage(CMainActivity.mainHandler.obtainMessage(1135, prompt));
	}

	void syncPlayState(int what)
	{
		Handler h = pendingHandler;
		if (h != null)
			h.sendEmptyMessage(what);
	}
}
