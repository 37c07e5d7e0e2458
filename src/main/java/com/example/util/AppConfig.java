/*
 * Holds the settings as static fields. load() fills them from the private SharedPreferences
 * "config", with a default for each missing key. CMainActivity calls load() first, so storage
 * paths and phone numbers exist before any worker needs them. promptCountdown and the constants
 * are not read from the preferences.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/** Settings, read from the SharedPreferences "config" by load(). */
public class AppConfig
{
	/**
	 * In seconds; NavHandler multiplies by 1000, so 10 waits 10,000 ms.
	 */
	public static int promptCountdown = 10;
	public static String serviceCenterPhone;
	public static String assistantPhone;
	/** -1 while no user is registered. */
	public static long userId = -1L;
	public static boolean pauseOnBackground;
	/** Reverse-geocoding service that GeocodeTask asks. */
	public static String geocodeUrl;
	public static String simSerial;
	/**
	 * Root of external storage, set by load(); DownloadPaths builds every media path on it.
	 */
	public static String STORAGE_ROOT;
	/** Tags messages that this app sends (arg1). */
	public static final int SOURCE_ID = 1;
	/** Milliseconds before a prompt that came too early is tried again. */
	public static final long RETRY_DELAY = 3000L;

	public static void load(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		serviceCenterPhone = sp.getString("serviceCenterPhone", "");
		assistantPhone = sp.getString("assistantPhone", "");
		userId = sp.getLong("userId", -1L);
		pauseOnBackground = sp.getBoolean("pauseOnBackground", false);
		geocodeUrl = sp.getString("geocodeUrl", "http://127.0.0.1:8089/geocode");
		STORAGE_ROOT = Environment.getExternalStorageDirectory().getPath();
	}
}
