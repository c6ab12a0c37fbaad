/*
 * Checks WeatherActivity against ForecastServer: the stored or chosen city, the rows listed from
 * the downloaded XML, the UpdateService start after each choice, and the toasts for marker
 * results. open() runs the activity through setup and then idles the main looper, which delivers
 * the spinner's first selection and the result of its download.
 */
package net.solvizo.solvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ForecastStandIn.start();
	}

	private WeatherActivity open() {
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void assertRow(ListView list, int position, String day, String conditions, String temps, int icon) {
		// A null convertView asks the adapter for a new row rather than a recycled one.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(day, ((TextView) row.findViewById(R.id.dayTextView)).getText().toString());
		assertEquals(conditions, ((TextView) row.findViewById(R.id.statusTextView)).getText().toString());
		assertEquals(temps, ((TextView) row.findViewById(R.id.tempTextView)).getText().toString());
		// The icon is compared by the resource id its drawable was created from.
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listsTheStoredCityThenTheChosenOne() {
		// Storing city "2" before opening makes onCreate select it rather than the first entry.
		context.getSharedPreferences("city_id", Context.MODE_PRIVATE).edit().putString("city_id", "2").commit();
		WeatherActivity activity = open();
		ListView list = activity.findViewById(R.id.forecastListView);

		// The three rows come from the city 2 fixture file that ForecastServer returns.
		assertEquals(3, list.getAdapter().getCount());
		assertRow(list, 0, "الأحد", "فرصة أمطار", "22°/29°", R.drawable.chancerain);
		// getNextStartedService removes the start it returns, so the check after the second choice
		// sees a new start.
		assertEquals(UpdateService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		((Spinner) activity.findViewById(R.id.citySpinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1", context.getSharedPreferences("city_id", Context.MODE_PRIVATE).getString("city_id", ""));
		assertRow(list, 0, "الأحد", "غائم جزئياً", "18°/31°", R.drawable.partlycloudy);
		assertEquals(UpdateService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void showsMarkersWithoutParsingThem() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WeatherActivity activity = open();
		ListView list = activity.findViewById(R.id.forecastListView);

		// Nothing was stored, so indexOf gives -1. onCreate clamps that to position 0, which is
		// city "1".
		assertEquals("1", context.getSharedPreferences("city_id", Context.MODE_PRIVATE).getString("city_id", ""));
		assertEquals(context.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
		activity.processResult("slowinternet");
		assertEquals(context.getString(R.string.slowinternet), ShadowToast.getTextOfLatestToast());
		activity.processResult("Error: http://forecast.example/ java.io.FileNotFoundException");
		assertEquals("Error: http://forecast.example/ java.io.FileNotFoundException", ShadowToast.getTextOfLatestToast());
		// Each marker returns before any parsing, so no adapter was ever set.
		assertNull(list.getAdapter());
	}
}
