/*
 * Binds a list of forecast days to rows of the list_row layout. Each day is a map with the keys
 * wDay, wCode, temps and wIcon. getView reuses a recycled row when one is passed, fills its three
 * texts and sets its image through get_wIcon, which maps an icon URL's file name to a drawable.
 */
package net.solvizo.solvizo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RowBaseAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static and reassigned by every constructor call, so all instances use the inflater of the
	 * most recently built adapter.
	 */
	private static LayoutInflater inflater = null;

	public RowBaseAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not that day's map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Inflating only when no recycled row is passed avoids building a new view for every item
		// while scrolling.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row, null);

		TextView wday = vi.findViewById(R.id.dayTextView);
		TextView wtemp = vi.findViewById(R.id.tempTextView);
		TextView wstat = vi.findViewById(R.id.statusTextView);
		ImageView w_image = vi.findViewById(R.id.iconImageView);
		HashMap<String, String> weatherDay = data.get(position);

		w_image.setImageResource(get_wIcon(weatherDay.get("wIcon")));

		wday.setText(weatherDay.get("wDay"));
		wstat.setText(weatherDay.get("wCode"));
		wtemp.setText(weatherDay.get("temps"));

		return vi;
	}

	private int get_wIcon(String wIcon) {
		int wImage = R.drawable.blank;
		// wIcon must be non-null and contain a dot after its last slash, or this throws. Because
		// "nt_" is stripped, night icons map to the day drawables. For example,
		// ".../nt_cloudy.gif" gives "cloudy" and the cloudy drawable.
		String iconFileName = wIcon.substring(wIcon.lastIndexOf("/") + 1, wIcon.lastIndexOf(".")).replace("nt_", "");
		
		if (iconFileName.equals("snow") || iconFileName.equals("chanceflurries") || iconFileName.equals("chancesnow") || iconFileName.equals("flurries")) {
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
