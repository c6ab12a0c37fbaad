/*
 * Checks UpdateService against ForecastServer. The service reads the city from "city_id",
 * downloads that city's forecast, and is expected to store the body in "wData" and the update
 * minute in "updateDate", but only for a usable answer. startService seeds the city, runs one
 * start command and idles every looper, so the download and its result finish before the
 * assertions.
 */
package net.solvizo.solvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ForecastStandIn.start();
	}

	private UpdateService startService(String city_id) {
		context.getSharedPreferences("city_id", Context.MODE_PRIVATE).edit().putString("city_id", city_id).commit();
		UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		// onHandleIntent runs on the service's own looper; the download's result on the main one.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		// Idled once more because getAllLoopers gives no order, and the result may be posted to
		// the main looper after the loop has already idled it.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private String cached(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
	}

	@Test
	public void cachesTheStoredCitysForecast() throws Exception {
		// Minutes since the epoch, taken before the start, so updateDate must fall between this
		// and the minute after the run. For example, 180,000 ms gives minute 3.
		long minute = System.currentTimeMillis() / 60000;
		startService("3");

		assertEquals(ForecastStandIn.forecast("3"), cached("wData"));
		long updateDate = Long.parseLong(cached("updateDate"));
		assertTrue(updateDate >= minute && updateDate <= System.currentTimeMillis() / 60000);
	}

	@Test
	public void keepsTheCacheWithoutACityOrAValidBody() {
		context.getSharedPreferences("wData", Context.MODE_PRIVATE).edit().putString("wData", "<forecast>cached</forecast>").commit();

		UpdateService service = startService("");
		assertNull(cached("updateDate"));
		// A 43-character body is fed in directly and is expected to leave the cache as it was.
		service.processResult("<forecast>under fifty characters</forecast>");
		// ForecastServer answers 404 for a city with no fixture file.
		startService("9999");

		assertEquals("<forecast>cached</forecast>", cached("wData"));
		assertNull(cached("updateDate"));
	}

	@Test
	public void takesAResultThatArrivesBeforeExecuteReturns() {
		// With no active network, the download ends in a marker rather than a body, and that
		// marker must not reach the cache.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The main thread runs onPostExecute while the worker is still in execute().
		ShadowPausedAsyncTask.overrideExecutor(task -> { task.run(); shadowOf(Looper.getMainLooper()).idle(); });
		context.getSharedPreferences("city_id", Context.MODE_PRIVATE).edit().putString("city_id", "3").commit();
		// Called with a null intent, so the service has only the stored city to go on.
		Robolectric.buildService(UpdateService.class).create().get().onHandleIntent(null);

		assertNull(cached("wData"));
	}

	@Test
	public void quitsItsWorkerThreadWhenDestroyed() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class).create();
		Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
		workers.removeAll(before);
		controller.destroy();

		// Creating the service starts exactly one new thread, and destroy must let that thread end
		// within the five-second join.
		assertEquals(1, workers.size());
		for (Thread worker : workers) {
			worker.join(5000);
			assertFalse(worker.isAlive());
		}
	}
}
