/*
 * Removes the pending 1049 from the navigation handler, so the countdown ends nothing; an
 * AlertDialog button closes its dialog by itself.
 */
package com.example.pmyihangWuLing;

import android.content.DialogInterface;

/** 取消 on the prompt dialog: navigation goes on and the countdown's confirmation is dropped. */
class PromptCancelListener implements DialogInterface.OnClickListener
{
	final CNavigatorActivity activity;

	PromptCancelListener(CNavigatorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.navHandler.removeMessages(1049);
	}
}
