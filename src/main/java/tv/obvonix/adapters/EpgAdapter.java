/*
 * Renders a list of programme guide entries as rows, one per EpgItem. Each row's live marker and
 * duration depend on the next item's start time, so the list must be ordered by start. The record
 * icon is decided from the item's start, the current clock, and the archive window given to the
 * constructor. getView reads the same list that was passed to the super class, which uses it to
 * count rows.
 */
package tv.obvonix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tv.obvonix.R;
import tv.obvonix.entities.EpgItem;

public class EpgAdapter extends ArrayAdapter<EpgItem> {

	private Context mContext;
	private ArrayList<EpgItem> items;
	private boolean hasRecord;
	/**
	 * Length of the archive window in hours; getView multiplies it by 3600 to compare it with Unix
	 * seconds.
	 */
	private int archiveHours;

	public EpgAdapter(Context context, ArrayList<EpgItem> items, boolean hasRecord, int archiveHours) {
		super(context, R.layout.epg_item, R.id.progname, items);
		this.items = items;
		mContext = context;
		this.hasRecord = hasRecord;
		this.archiveHours = archiveHours;
	}

	/**
	 * Arguments are Unix seconds: start 1000, end 6400 gives 90 minutes, shown as "1ч. 30мин.".
	 */
	private String convertDuration(long ut_start, long ut_end) {
		// Integer division drops leftover seconds, so a gap of 59 seconds yields "0мин.".
		long minutes = (ut_end - ut_start) / 60;
		if (minutes < 60)
			return minutes + "мин.";
		else
			return minutes / 60 + "ч. " + minutes % 60 + "мин.";
	}

	/**
	 * Formats Unix seconds as hour and minute in the device's default time zone; under UTC, 5400
	 * shows as 1:30.
	 */
	private String convertToTime(long unixtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.UK);
		Date start = new Date(unixtime * 1000);
		return sdf.format(start);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null)
			view = inflater.inflate(R.layout.epg_item, null);

		// Current time in Unix seconds, the same unit as getUt_start.
		long timeNow = System.currentTimeMillis() / 1000;
		View ivRecord = view.findViewById(R.id.tvChild_camera);
		// Example with archiveHours 24 and timeNow 100000: an item starting at 20000 gets the icon
		// only if hasRecord is set, since 100000 > 20300 and 20000 > 13600 both hold.
		if (timeNow > items.get(position).getUt_start() + 300 && hasRecord
				&& items.get(position).getUt_start() > timeNow - archiveHours * 3600)
			ivRecord.setVisibility(View.VISIBLE);
		else
			ivRecord.setVisibility(View.INVISIBLE);

		// The last item has no successor to bound it, so it never shows the live marker.
		if (position < items.size() - 1) {
			if (timeNow > items.get(position).getUt_start() && timeNow < items.get(position + 1).getUt_start())
				view.findViewById(R.id.tvChild_live).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.tvChild_live).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.tvChild_live).setVisibility(View.INVISIBLE);
		}

		TextView progname = (TextView) view.findViewById(R.id.progname);
		progname.setText(items.get(position).getProgname());
		view.setTag(position);
		TextView prog_start = (TextView) view.findViewById(R.id.prog_start);
		prog_start.setText(convertToTime(items.get(position).getUt_start()));
		TextView prog_duration = (TextView) view.findViewById(R.id.prog_duration);
		// Duration is the gap to the next item's start, so the last item gets a placeholder
		// instead.
		if (position < items.size() - 1) {
			prog_duration.setText(convertDuration(items.get(position).getUt_start(), items.get(position + 1)
					.getUt_start()));
		} else {
			prog_duration.setText("--мин.");
		}
		return view;
	}
}
