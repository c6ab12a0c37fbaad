/*
 * Downloads a URL's body as text on a background thread and hands the result to a callback.
 * doInBackground returns the body, "nointernet" when no network is active, "slowinternet" on a
 * socket timeout, or "Error: " followed by the exception text. onPostExecute passes that string to
 * delegate.
 */
package net.solvizo.solvizo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadWebPage extends AsyncTask<String, String, String> {

	/**
	 * Must be assigned before execute, since onPostExecute calls it without a null check.
	 */
	public AsyncResponse delegate = null;


	private Context context;
	
	public DownloadWebPage(Context context) {
		this.context = context;
	}

	private boolean checkInternetConnection() {
		ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which leads to the
		// nointernet marker.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		} else {
			return true;
		}
	}

	protected void onPreExecute() {
	}

	protected String doInBackground(String... link) {
		String data = null;
		if (isNetworkConnected() == false) {
			data = "nointernet";			
		} else {
			try {
				URL url = new URL(link[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A read stall over 15 s or a connect over 30 s raises SocketTimeoutException,
				// which gives the slowinternet marker.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(30000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream stream = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				data = "";
				while (true) {
					String line = reader.readLine();
					if (line == null)
						break;
					// readLine strips line endings, so each line gets "\n" back, and a non-empty
					// body always ends with one.
					data += line + "\n";
				}
				reader.close();
				conn.disconnect();
			} catch (SocketTimeoutException e) {
				data = "slowinternet";
			} catch (Exception e) {
				data = "Error: " + e.getMessage() + " " + e.toString();
			}
		}
		return data;
	}

	protected void onPostExecute(String result) {
		delegate.processResult(result);
	}
}
