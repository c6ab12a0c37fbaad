/*
 * Refreshes each home-screen widget from the forecast XML cached under "wData". onUpdate parses
 * the cache with parseForecast and takes the first forecastday found under simpleforecast. From
 * it, it reads the celsius high and low and the icon_url. After 15:00 the day label switches to
 * the night one and only the low is shown. get_wIcon maps the icon name to a drawable. Every
 * widget gets the same views and a tap intent that opens WeatherActivity.
 */
package net.solvizo.solvizo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExampleAppWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			String temp = null;
			String icon = null;
			String dayLabel = "اليوم";
			String high = null;
			String low = null;
			String isNightString = "yes";
			Boolean isNight = false;

			Calendar c = Calendar.getInstance();

			SharedPreferences settings = context.getSharedPreferences("wData", Context.MODE_PRIVATE);
			String wData = settings.getString("wData", "");

			// An empty cache leaves the whole loop, so no widget, this one or any later one, is
			// updated on this call.
			if (wData.isEmpty()) {
				break;
			} else {

				try {

					Document doc = parseForecast(wData);

					NodeList nList = doc.getElementsByTagName("forecastday");

					for (int x = 0; x < nList.getLength(); x++) {
						// The grandparent check keeps only forecastday elements nested under
						// simpleforecast and skips same-named elements elsewhere in the document.
						if (nList.item(x).getParentNode().getParentNode().getNodeName().equals("simpleforecast")) {
							SimpleDateFormat dtFrmt = new SimpleDateFormat("H");

							// Format "H" gives the hour 0 to 23, so hour 16 and later count as
							// night. For example, 16:05 gives 16 > 15.
							if (Integer.parseInt(dtFrmt.format(c.getTime())) > 15) {
								dayLabel = "الليلة";
								isNight = true;
							}

							NodeList nList2 = nList.item(x).getChildNodes();

							for (int y = 0; y < nList2.getLength(); y++) {
								Node wItem = nList2.item(y);
								String nName = wItem.getNodeName();

								if (nName.equals("high")) {
									NodeList nList3 = wItem.getChildNodes();
									for (int z = 0; z < nList3.getLength(); z++) {
										if (nList3.item(z).getNodeName().equals("celsius")) {
											high = nList3.item(z).getTextContent();
										}
									}
								}

								if (nName.equals("low")) {
									NodeList nList3 = wItem.getChildNodes();
									for (int z = 0; z < nList3.getLength(); z++) {
										if (nList3.item(z).getNodeName().equals("celsius")) {
											low = nList3.item(z).getTextContent();
										}
									}
								}

								if (nName.equals("icon_url")) {
									icon = wItem.getTextContent();
								}
							}

							// At night only the low is shown, such as "12°". By day it becomes
							// low/high, such as "12°/21°". A value that was not found prints as
							// "null".
							temp = low + "°";
							if (isNight != true) {
								isNightString = "no";
								temp = low + "°/" + high + "°";
							}

							// Only the first matching forecastday is used.
							break;
						}
					}
				} catch (Exception r) {
				}
			}

			// A parse failure is swallowed above, so the widget still updates with the values read
			// before it, including the default label and possibly null temp and icon.
			Intent configIntent = new Intent(context, WeatherActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

			int appWidgetId = appWidgetIds[i];

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.example_appwidget);
			views.setTextViewText(R.id.dayTextView, dayLabel);
			views.setTextViewText(R.id.tempTextView, temp);
			views.setImageViewResource(R.id.iconImageView, get_wIcon(icon, isNightString));
			views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}

	/**
	 * Parses cached or downloaded forecast XML without resolving external entities. WeatherActivity
	 * reads its days from the same document.
	 */
	static Document parseForecast(String wData) throws Exception {
		// The string is re-encoded as UTF-8 bytes so the parser can read it as a byte stream.
		InputStream stream = new ByteArrayInputStream(wData.getBytes("UTF-8"));

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the downloaded document
		dbFactory.setExpandEntityReferences(false);
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(stream);
		// normalize merges adjacent text nodes, so a celsius element's getTextContent returns one
		// run of text.
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Picks a drawable from the icon URL's file name, cut between the last slash and the last dot,
	 * with every "nt_" removed. For example, ".../nt_rain.gif" gives "rain". The night checks run
	 * first, so rain at night gives chancerainnight. A null or unknown name keeps blank. A
	 * non-null URL must contain a dot after its last slash, or substring throws.
	 */
	private int get_wIcon(String wIcon, String isNight) {
		int wImage = R.drawable.blank;
		if (wIcon == null) {
			return wImage;
		}
		String iconFileName = wIcon.substring(wIcon.lastIndexOf("/") + 1, wIcon.lastIndexOf(".")).replace("nt_", "");
		if (isNight.equals("yes") && (iconFileName.equals("chancerain") || iconFileName.equals("rain"))) {
			wImage = R.drawable.chancerainnight;
		} 
		else if (isNight.equals("yes") && (iconFileName.equals("partlycloudy") || iconFileName.equals("hazy") || iconFileName.equals("mostlycloudy") || iconFileName.equals("mostlysunny") || iconFileName.equals("partlysunny"))) {
			wImage = R.drawable.cloudynight;
		} else if (isNight.equals("yes") && (iconFileName.equals("sunny") || iconFileName.equals("clear"))) {
				wImage = R.drawable.clearnight;
		} else if (iconFileName.equals("snow") || iconFileName.equals("chanceflurries") || iconFileName.equals("chancesnow") || iconFileName.equals("flurries")) {
			wImage = R.drawable.snow;
		} else if (iconFileName.equals("sleet") || iconFileName.equals("chancesleet")) {
			wImage = R.drawable.sleet;
		} else if (iconFileName.equals("chancerain") || iconFileName.equals("rain")) {
			wImage = R.drawable.chancerain;
		} else if (iconFileName.equals("chancetstorms") || iconFileName.equals("tstorms")) {
			wImage = R.drawable.chancetstorms;
		} else if (iconFileName.equals("cloudy") || iconFileName.equals("fog")) {
			wImage = R.drawable.cloudy;
		} else if (iconFileName.equals("partlycloudy") || iconFileName.equals("hazy") || iconFileName.equals("mostlycloudy") || iconFileName.equals("mostlysunny") || iconFileName.equals("partlysunny")) {
			wImage = R.drawable.partlycloudy;
		} else if (iconFileName.equals("sunny") || iconFileName.equals("clear")) {
			wImage = R.drawable.sunny;
		} else if (iconFileName.equals("partlyrainy")) {
			wImage = R.drawable.partlyrainy;
		}
		return wImage;
	}
}
