/*
 * Runs the HTTP request on a background thread and returns the whole response body as UTF-8 text.
 * onPostExecute, on the main thread, stores that text in StatusUtil.destination. Any failure is
 * logged and yields null, which leaves the previous destination in place.
 */
package com.example.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Asks AppConfig.geocodeUrl for the name of the place at (x, y) and keeps it in StatusUtil.destination. */
public class GeocodeTask extends AsyncTask<String, Void, String>
{
	private final double x, y;
	private final String coordType;

	public GeocodeTask(double x, double y, String coordType)
	{
		this.x = x;
		this.y = y;
		this.coordType = coordType;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try {
			// The query uses the doubles' string form: x=1.5, y=2.25 and type t give
			// ?x=1.5&y=2.25&coordtype=t.
			HttpURLConnection c = (HttpURLConnection)new URL(AppConfig.geocodeUrl + "?x=" + x + "&y=" + y + "&coordtype=" + coordType).openConnection();
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString(StandardCharsets.UTF_8.name());
			}
		} catch (Exception e) {
			Log.w("ProcessLog", "geocoding failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String name)
	{
		if (name != null)
			StatusUtil.destination = name;
	}
}
