package net.solvizo.solvizo;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts stubs/ForecastServer once and points Java's HTTP at it; DownloadWebPage then downloads as
 * soon as it is executed, and its result reaches the delegate when the main looper idles.
 */
final class ForecastStandIn {
	static void start() throws Exception {
		if (System.getProperty("http.proxyPort") == null) {
			String port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = String.valueOf(socket.getLocalPort());
			}
			Class.forName("ForecastServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {port});
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static String forecast(String city_id) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/forecast", city_id + ".xml")), "UTF-8");
	}
}
