package net.solvizo.solvizo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the chosen city's forecast, one row a day. Choosing a city stores it under "city_id" and
 * starts UpdateService, so that the widget's cache follows the choice.
 */
public class WeatherActivity extends Activity implements AsyncResponse, AdapterView.OnItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);

		Spinner citySpinner = findViewById(R.id.citySpinner);
		citySpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.cities, android.R.layout.simple_spinner_dropdown_item));

		// The stored city is selected, or the first one when none is stored. The spinner reports
		// the selection once laid out, which loads that city's forecast.
		String city_id = getSharedPreferences("city_id", MODE_PRIVATE).getString("city_id", "");
		int position = Arrays.asList(getResources().getStringArray(R.array.city_ids)).indexOf(city_id);
		citySpinner.setSelection(Math.max(position, 0));
		citySpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String city_id = getResources().getStringArray(R.array.city_ids)[position];
		SharedPreferences.Editor editor = getSharedPreferences("city_id", MODE_PRIVATE).edit();
		editor.putString("city_id", city_id);
		editor.commit();

		startService(new Intent(this, UpdateService.class));

		DownloadWebPage asyncTask = new DownloadWebPage(this);
		asyncTask.delegate = this;
		asyncTask.execute(UpdateService.FORECAST_URL + city_id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void processResult(String output) {
		if (output.equals("nointernet")) {
			Toast.makeText(this, R.string.nointernet, Toast.LENGTH_LONG).show();
			return;
		}
		if (output.equals("slowinternet")) {
			Toast.makeText(this, R.string.slowinternet, Toast.LENGTH_LONG).show();
			return;
		}
		if (output.startsWith("Error: ")) {
			Toast.makeText(this, output, Toast.LENGTH_LONG).show();
			return;
		}

		// As in the widget, a parsing failure is swallowed and the days read before it are listed.
		ArrayList<HashMap<String, String>> days = new ArrayList<HashMap<String, String>>();
		try {
			Document doc = ExampleAppWidgetProvider.parseForecast(output);
			NodeList nList = doc.getElementsByTagName("forecastday");

			for (int x = 0; x < nList.getLength(); x++) {
				Element day = (Element) nList.item(x);
				if (day.getParentNode().getParentNode().getNodeName().equals("simpleforecast")) {
					HashMap<String, String> weatherDay = new HashMap<String, String>();
					weatherDay.put("wDay", text(day, "weekday"));
					weatherDay.put("wCode", text(day, "conditions"));
					weatherDay.put("wIcon", text(day, "icon_url"));
					// Low comes before high, as in the widget.
					weatherDay.put("temps", text(child(day, "low"), "celsius") + "°/" + text(child(day, "high"), "celsius") + "°");
					days.add(weatherDay);
				}
			}
		} catch (Exception e) {
		}

		((ListView) findViewById(R.id.forecastListView)).setAdapter(new RowBaseAdapter(this, days));
	}

	private Element child(Element parent, String name) {
		return (Element) parent.getElementsByTagName(name).item(0);
	}

	private String text(Element parent, String name) {
		return child(parent, name).getTextContent();
	}
}
