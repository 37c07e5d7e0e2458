/*
 * Keeps the prompt given when the dialog was built, so a click hands exitNavigation the same
 * destination that the countdown's 1049 would.
 */
package com.example.pmyihangWuLing;

import android.content.DialogInterface;

import com.example.model.PromptInfo;

/** 确定 on the prompt dialog: ends this navigation and starts one to the prompt. */
class PromptConfirmListener implements DialogInterface.OnClickListener
{
	final CNavigatorActivity activity;
	final PromptInfo prompt;

	PromptConfirmListener(CNavigatorActivity activity, PromptInfo prompt)
	{
		this.activity = activity;
		this.prompt = prompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.exitNavigation(prompt);
	}
}
