/*
 * Builds media file paths under STORAGE_ROOT and offers small UI helpers: toasts, a single tracked
 * progress dialog, a tip dialog that closes itself, a preference flag, and answering a ringing
 * call.
 */
package com.example.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.Toast;

import com.example.pmyihangWuLing.CMainActivity;

public class DownloadPaths
{
	public static String finalPath(int id, String name, int type)
	{
		// For type 1, id 42 and name a.mp3 this gives root/MediaBox/1/42_a.mp3, and tempPath adds
		// ".dl". AppConfig.load must have set the root.
		return AppConfig.STORAGE_ROOT + "/MediaBox/" + type + "/" + id + "_" + name;
	}

	public static String tempPath(int id, String name, int type)
	{
		return finalPath(id, name, type) + ".dl";
	}

	public static void showToast(Context context, String text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}

	public static void showProgressDialog(Context context, String text, boolean cancelable)
	{
		// The old wait dialog is dismissed first, so CMainActivity.waitDialog always names the one
		// on screen.
		CMainActivity.waitDialog.dismiss();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		dialog.setCancelable(cancelable);
		dialog.show();
		CMainActivity.waitDialog = dialog;
	}

	/** Shows a dialog that closes itself after ms milliseconds. */
	public static void showTipDialog(Context context, String title, String text, boolean cancelable, long ms)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text).setCancelable(cancelable).show();
		// The dismissal is posted on the main looper; a cancelable dialog may be closed by the
		// user sooner.
		new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, ms);
	}

	public static void setMainPageActive(Context context, boolean active)
	{
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("mainPageActive", active).apply();
	}

	public static void answerCall()
	{
		((TelecomManager)CMainActivity.callManager.context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
	}
}
