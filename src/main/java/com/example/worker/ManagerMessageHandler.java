/*
 * Dispatches commands on PromptWorker's looper: each message code calls into the owner, stores or
 * clears its pendingHandler, or quits its looper. Code 1001 is only handled while
 * CMainActivity.mode is READY; otherwise it is posted again after AppConfig.RETRY_DELAY, repeating
 * until the mode changes.
 */
package com.example.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.model.PromptInfo;
import com.example.pmyihangWuLing.CMainActivity;
import com.example.util.AppConfig;
import com.example.util.ModeConstants;

class ManagerMessageHandler extends Handler
{
	final PromptWorker owner;
	public ManagerMessageHandler(PromptWorker paramPromptWorker, Looper paramLooper)
	{
		super(paramLooper);
		this.owner = paramPromptWorker;
	}
	@Override
	public void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what)
		{
		case 1050:
			this.owner.pendingHandler = (Handler)paramMessage.obj;
			return;
		case 1051:
			owner.pendingHandler = null;
			owner.handlePrompt((PromptInfo)paramMessage.obj);
			return;
		case 1001:
			if(CMainActivity.mode==ModeConstants.READY)
			{
			 owner.handlePrompt((PromptInfo)paramMessage.obj);
			}
			else
			{
			  // Not ready yet: retry the same message later
			  Message mg=new Message();
			  mg.arg1=paramMessage.arg1;
			  mg.obj=paramMessage.obj;
			  mg.what=1001;
			  owner.handler.sendMessageDelayed(mg, AppConfig.RETRY_DELAY);
			}
			return;
		case 1004:
		 owner.looper.quit();
			return;
		case 1087:
		 owner.processPrompt((PromptInfo)paramMessage.obj);
		 return;
		case 1086:
		 owner.syncPlayState(1086);
		 return;
		case 1085:
		 owner.syncPlayState(1085);
		 return;
		case 1003:
		  Log.i("ProcessLog", "启动自动导航线程");
		  return;
		default:
			return;
		}
	}
}
