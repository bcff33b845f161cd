/*
 * Hosts the channel list as a child TVFragment and, on large screens, a date header with previous
 * and next controls. onActivityCreated calls update, which adds the TVFragment only when the
 * container is empty and, on large screens, forwards both date clicks to the child EpgFragment.
 * createDateFormat builds a Russian-locale formatter with capitalized weekday and month names,
 * used for today's header and by changeText for other days.
 */
package tv.obvonix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.obvonix.R;
import tv.obvonix.util.MyLog;

public class ChannelsFragment extends BaseFragment {
	private static final String TAG = "ChannelsFragment";
	private TextView tvDate;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
	}

	private void update() {

		// Child fragments are restored after recreation, so the lookup keeps a restored TVFragment
		// instead of replacing it with a fresh one.
		BaseFragment tvf = (BaseFragment) getChildFragmentManager()
				.findFragmentById(R.id.channels_fragment);

		if (tvf == null) {
			Fragment fr = new TVFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.channels_fragment, fr).commit();
		}

		// The date controls exist only on large screens, and tvDate is assigned only here.
		if (isLarge()) {
			tvDate = (TextView) getView().findViewById(R.id.full_date);
			getView().findViewById(R.id.prevDateClick).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both buttons pass the clicked view unchanged to the EPG child's
							// onClick; with no EPG child attached the click is ignored.
							EpgFragment epgf = (EpgFragment) getChildFragmentManager()
									.findFragmentById(
											R.id.channels_epg_fragment);
							if (epgf != null) {
								epgf.onClick(v);
							}
						}
					});
			getView().findViewById(R.id.nextDateClick).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							EpgFragment epgf = (EpgFragment) getChildFragmentManager()
									.findFragmentById(
											R.id.channels_epg_fragment);
							if (epgf != null) {
								epgf.onClick(v);
							}
						}
					});

			SimpleDateFormat sdf = createDateFormat();

			tvDate.setText(sdf.format(new Date()));
		}
	}

	/**
	 * day is in epoch milliseconds; DateFormat.format(Object) accepts the boxed Long as a Number.
	 */
	public void changeText(long day) {
		SimpleDateFormat sdf = createDateFormat();
		tvDate.setText(sdf.format(day));
	}

	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat createDateFormat() {
		StringBuilder sb = null;
		DateFormatSymbols symbols = new DateFormatSymbols(new Locale("ru"));

		// dayOfWeek
		String[] names = symbols.getWeekdays();
		for (int j = 0; j < names.length; j++) {
			// getWeekdays has eight entries with index 0 empty, since weekdays are indexed from
			// Calendar.SUNDAY as 1, and getMonths has thirteen with the last empty, hence the
			// length check.
			if (names[j].length() != 0) {
				char c = names[j].charAt(0);
				sb = new StringBuilder();
				sb.append(names[j]);
				// Only the first character is upper-cased; the rest of the name is kept.
				sb.replace(0, 1, Character.toString(Character.toUpperCase(c)));
				names[j] = sb.toString();
			}
		}
		symbols.setWeekdays(names);

		// month
		names = symbols.getMonths();
		for (int j = 0; j < names.length; j++) {
			if (names[j].length() != 0) {
				char c = names[j].charAt(0);
				sb = new StringBuilder();
				sb.append(names[j]);
				sb.replace(0, 1, Character.toString(Character.toUpperCase(c)));
				names[j] = sb.toString();
			}
		}
		symbols.setMonths(names);

		// Full weekday name, a comma, the day without leading zero and the full month name, using
		// the edited symbols.
		return new SimpleDateFormat("EEEE, d MMMM", symbols);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		update();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tv_layout, container, false);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
