/*
 * Checks what the home-screen widget draws from the cached forecast in "wData", and which screen a
 * tap on it opens. addWidget shifts the JVM's default time zone so that local time falls on a
 * chosen hour, then builds a widget through Robolectric's AppWidgetManager shadow and returns its
 * view.
 */
package net.solvizo.solvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ExampleAppWidgetProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured before any test moves the default zone, so tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		// The default zone is JVM-wide, so without this, later tests would run at a shifted local
		// time.
		TimeZone.setDefault(zone);
	}

	/** Adds a widget as the AppWidget host does, with the local time at the given hour. */
	private View addWidget(int hour) {
		// The offset in whole hours from the current UTC hour is centred into -12..11 so that
		// ZoneOffset.ofHours accepts it. At 22:00 UTC, hour 10 gives floorMod(0, 24) - 12 = -12,
		// which puts local time at 10:00.
		int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		return widgets.getViewFor(widgets.createWidget(ExampleAppWidgetProvider.class, R.layout.example_appwidget));
	}

	private void assertWidget(View widget, String day, String temp, int icon) {
		assertEquals(day, ((TextView) widget.findViewById(R.id.dayTextView)).getText().toString());
		assertEquals(temp, ((TextView) widget.findViewById(R.id.tempTextView)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) widget.findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void drawsTheCachedForecastByDayAndFromFourPmAndOpensTheMainScreen() throws Exception {
		// Seeds the cache straight from the city 1 fixture file, so no server or download is
		// involved.
		context.getSharedPreferences("wData", Context.MODE_PRIVATE).edit().putString("wData", ForecastStandIn.forecast("1")).commit();
		View widget = addWidget(10);
		assertWidget(widget, "اليوم", "18°/31°", R.drawable.partlycloudy);
		// At 16:00 local time, the same cache is expected to show a night label, a single
		// temperature and the night icon.
		assertWidget(addWidget(16), "الليلة", "18°", R.drawable.cloudynight);

		widget.findViewById(R.id.widgetLayout).performClick();
		assertEquals(WeatherActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void isNotUpdatedWithNothingCached() {
		assertNull(((ImageView) addWidget(10).findViewById(R.id.iconImageView)).getDrawable());
	}
}
