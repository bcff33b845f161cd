/*
 * Shows and edits the user's playback settings. Buffering time, stream server, broadcast delay,
 * bitrate and time zone come from the server; the player choice and the auto-login flag are kept
 * in SharedPreferences. onActivityCreated builds five response listeners, binds the views through
 * update(), then starts one task per setting in getInfo(). Each listener stores its part in the
 * static settings, enables its row and shows the current value. A row click fills static arrays
 * and positions and opens MyAlertDialogFragment, whose pick updates settings and calls
 * saveSettings; the static fields are how the nested dialog reaches this fragment's state.
 */
package tv.obvonix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;

import tv.obvonix.R;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.entities.login.Bitrate;
import tv.obvonix.entities.login.HttpCaching;
import tv.obvonix.entities.login.Login;
import tv.obvonix.entities.login.ServerInfo;
import tv.obvonix.entities.login.Settings;
import tv.obvonix.entities.login.StreamServer;
import tv.obvonix.entities.login.TimeZone;
import tv.obvonix.entities.login.Timeshift;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.BitrateTask;
import tv.obvonix.tasks.HttpCachingTask;
import tv.obvonix.tasks.SetSettingsTask;
import tv.obvonix.tasks.StreamServerTask;
import tv.obvonix.tasks.TimeShiftTask;
import tv.obvonix.tasks.TimeZoneTask;
import tv.obvonix.util.GudzonTVReportException;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class ChangeSettingFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * The row value views are static so the static nested dialog can update them after a pick;
	 * onDestroy clears them.
	 */
	static TextView tvServer;
	static TextView tvDisposition;
	static TextView tvBitrate;
	static TextView tvTimeZone;
	static TextView tvBuffer;
	static TextView tvPlayer;
	/**
	 * Index of the chosen player, read from preferences in update() and preselected in dialog 5.
	 */
	static int playerPos;

	/**
	 * Collects the five server responses, one per setter, and is the object SetSettingsTask sends
	 * back when a choice changes.
	 */
	static Settings settings = new Settings();

	/**
	 * Choice lists rebuilt from settings on every row click, just before the matching dialog is
	 * shown; the dialogs index them with the picked item.
	 */
	static String[] servers, ips, timeshift, bitrate, httpCach;

	// Timezone offsets sent to the server; the dialog shows R.array.timezones
	static String[] timezone = { "-12", "-11", "-10", "-9", "-8", "-7", "-6",
			"-5", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12" };

	// Display names matching the server's bitrate list by position
	static String[] bitrateAlt = { "Премиум", "Стандарт", "Эко", "Мобильный" };

	/**
	 * Held statically so settingsListener and saveSettings, which have no fragment instance, can
	 * reach a context; null after onDestroy.
	 */
	private static FragmentActivity activity;

	/**
	 * Preselected item for each dialog, computed in onClick by matching the current value against
	 * the list.
	 */
	private static int ipsPos, timeShiftPos, bitratePos, timezonePos, httpCachPos;

	private ResponseListener bitrateListener;

	private ResponseListener httpCachinglistener;

	private ResponseListener serverlistener;

	private ResponseListener timeShiftlistener;

	private ResponseListener timeZonelistener;

	/**
	 * Reset to false in update(); set to true by any server-backed dialog pick, after which
	 * saveSettings sends the whole settings object.
	 */
	static boolean isChanged;

	/**
	 * Display names for the time zone dialog, loaded from resources in update(); a pick at
	 * position i is stored as timezone[i].
	 */
	private static String[] timezones;

	private static String[] players = { "GudzonTV Player", "Native Player",
			"Сторонний плеер" };

	/**
	 * Labels shown in the player row, chosen by the same index as the players array.
	 */
	static String[] playersCut = { "GudzonTV Player", "Native Player",
			"Сторонний плеер" };

	/**
	 * The "GudzonTV" preferences file, holding the "autoIn" and "playerChosen" keys.
	 */
	static SharedPreferences preferences;

	/**
	 * True when the layout has a visible settings_channel_fragment container next to this one.
	 */
	private boolean mDualPane;

	/**
	 * Builds one of six single-choice dialogs chosen by the "id" argument, reading the outer
	 * class's static arrays and positions, which onClick fills before showing it.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		/**
		 * The id goes into the arguments bundle rather than a field, so it survives the dialog
		 * fragment being recreated.
		 */
		public static MyAlertDialogFragment newInstance(int id) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("id", id);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int id = getArguments().getInt("id");

			switch (id) {
			case 0:
				return new AlertDialog.Builder(getActivity())
						.setTitle("Время буферизации(мсек)")
						.setSingleChoiceItems(httpCach, httpCachPos,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										// The raw server value is stored, but the row shows
										// seconds; for example "3000" is parsed to 3000.0 and
										// divided by 1000, so the row reads "3.0".
										settings.getHttp_caching()
												.getSettings()
												.setValue(httpCach[item]);
										tvBuffer.setText(String
												.valueOf((Double
														.parseDouble(httpCach[item])/1000)));
										isChanged = true;
										dialog.dismiss();
										saveSettings();
									}
								}).create();

			case 1:
				AlertDialog.Builder builderServer = new AlertDialog.Builder(
						getActivity());

				builderServer.setTitle("Сервер трансляции");
				builderServer.setSingleChoiceItems(servers, ipsPos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {

								// The dialog lists descriptions while settings stores the IP at
								// the same position, because servers and ips were filled in one
								// loop in onClick.
								settings.getStream_server().getSettings()
										.setValue(ips[item]);
								tvServer.setText(servers[item]);
								isChanged = true;
								dialog.dismiss();
								saveSettings();
							}
						});
				return builderServer.create();

			case 2:
				AlertDialog.Builder builderShift = new AlertDialog.Builder(
						getActivity());

				builderShift.setTitle("Задержка вещания(ч)");
				builderShift.setSingleChoiceItems(timeshift, timeShiftPos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								settings.getTimeshift().getSettings()
										.setValue(timeshift[item]);
								tvDisposition.setText(timeshift[item]);
								isChanged = true;
								dialog.dismiss();
								saveSettings();
							}
						});
				return builderShift.create();

			case 3:
				AlertDialog.Builder builderBitrate = new AlertDialog.Builder(
						getActivity());

				builderBitrate.setTitle("Битрейт");
				builderBitrate.setSingleChoiceItems(bitrateAlt, bitratePos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {

								// The list shows the labels from bitrateAlt, and the picked
								// position selects the server's bitrate value at the same index.
								settings.getBitrate().getSettings()
										.setValue(bitrate[item]);
								tvBitrate.setText(bitrateAlt[item]);
								isChanged = true;
								dialog.dismiss();
								saveSettings();
							}
						});
				return builderBitrate.create();

			case 4:

				AlertDialog.Builder builderTimeZone = new AlertDialog.Builder(
						getActivity());

				builderTimeZone.setTitle("Часовой пояс");
				builderTimeZone.setSingleChoiceItems(timezones, timezonePos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {

								// Position i in the displayed time zone names picks offset
								// timezone[i]; for example item 12 stores "0". The row then shows
								// the raw offset, not the name.
								settings.getTimezone().getSettings()
										.setValue(timezone[item]);
								tvTimeZone.setText(timezone[item]);
								isChanged = true;
								dialog.dismiss();
								saveSettings();
							}
						});
				return builderTimeZone.create();

			case 5:
				AlertDialog.Builder builderPlayer = new AlertDialog.Builder(
						getActivity());

				builderPlayer.setTitle("Используемый плеер");

				builderPlayer.setSingleChoiceItems(players, playerPos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {

								// The player choice stays on the device only: it is written to
								// preferences and does not touch isChanged or call saveSettings.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putInt("playerChosen", item);
								editor.commit();

								playerPos = item;
								tvPlayer.setText(playersCut[item]);

								dialog.dismiss();
							}
						});

				// Opens a second dialog with the player descriptions; as with any AlertDialog
				// button, the player dialog is dismissed when it is pressed.
				builderPlayer.setPositiveButton("Просмотреть отличия",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AlertDialog.Builder differenceDialog = new AlertDialog.Builder(
										getActivity());

								differenceDialog
										.setTitle("Описание плееров");
								differenceDialog
										.setMessage(getString(R.string.read_me_players));

								differenceDialog.create().show();
							}
						});

				return builderPlayer.create();

			}

			// Any other id falls back to the default DialogFragment dialog.
			return super.onCreateDialog(savedInstanceState);
		}
	}

	/**
	 * Static, so it outlives the fragment; the activity null check drops results that arrive after
	 * onDestroy. A successful save shows nothing.
	 */
	private static ResponseListener settingsListener = new ResponseListener() {

		@Override
		public void onResult(Object response, String error) {

			if (activity != null) {
				TempMessage json;
				// A non-empty transport error wins; otherwise a null or unreadable response
				// reports a corrupt server reply, and an error inside the message is turned into
				// text by Utility.checkError.
				if (!error.isEmpty()) {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				} else {
					json = (TempMessage) response;
					if (json != null) {
						if (json.getError() != null) {
							Toast.makeText(
									activity,
									Utility.checkError(json.getError(),
											activity), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.server_response_corr),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		}

	};

	public ChangeSettingFragment() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only logs the hint.
		MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
	}

	/**
	 * Sends the whole settings object only when some server-backed choice changed since update(),
	 * and passes the flag to Utility.setChanged in either case.
	 */
	public static void saveSettings() {

		if (isChanged) {
			new SetSettingsTask(settingsListener, activity, settings)
					.startTask();
		}

		Utility.setChanged(isChanged);
	}

	private void showDetails() {
		// In two-pane layouts the channel settings go into the side container without a back stack
		// entry; otherwise they replace this fragment in its own container and are added to the
		// back stack so Back returns here. commitAllowingStateLoss lets the commit run even after
		// state is saved.
		if (mDualPane) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.settings_channel_fragment,
					new SettingsChannelFragment());
			transaction.commitAllowingStateLoss();

		} else {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(getId(), new SettingsChannelFragment());
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();

		}
	}

	private static final String TAG = "ChangeSettingFragment";

	private void showDialog(int id) {

		DialogFragment newFragment = MyAlertDialogFragment.newInstance(id);

		newFragment.show(getFragmentManager(), "dialog");

	}

	/**
	 * Must run before getInfo(), because the listeners write to the static text views assigned
	 * here.
	 */
	private void update() {

		isChanged = false;
		timezones = getResources().getStringArray(R.array.timezones);
		activity = getActivity();

		getView().findViewById(R.id.ch_report).setOnClickListener(this);

		getView().findViewById(R.id.ch_chann).setOnClickListener(this);
		getView().findViewById(R.id.ch_player).setOnClickListener(this);
		getView().findViewById(R.id.ch_buffer).setOnClickListener(this);
		// Each server-backed row stays disabled until its listener has stored a response, so
		// onClick never reads a missing part of settings.
		getView().findViewById(R.id.ch_buffer).setEnabled(false);
		getView().findViewById(R.id.ch_server).setOnClickListener(this);
		getView().findViewById(R.id.ch_server).setEnabled(false);
		getView().findViewById(R.id.ch_disposition).setOnClickListener(this);
		getView().findViewById(R.id.ch_disposition).setEnabled(false);
		getView().findViewById(R.id.ch_bitrate).setOnClickListener(this);
		getView().findViewById(R.id.ch_bitrate).setEnabled(false);
		getView().findViewById(R.id.ch_timezone).setOnClickListener(this);
		getView().findViewById(R.id.ch_timezone).setEnabled(false);

		ToggleButton toggleAuto = (ToggleButton) getView().findViewById(
				R.id.ch_auto_in);
		toggleAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("autoIn", isChecked);
				editor.commit();
			}
		});

		// Assigned before setChecked below, because a change of checked state fires the listener
		// above, which needs preferences to write the value back.
		preferences = getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE);

		if (preferences.contains("autoIn")) {
			toggleAuto.setChecked(preferences.getBoolean("autoIn", false));
		}

		tvPlayer = (TextView) getView().findViewById(R.id.player);
		// Defaults to the first player when nothing is stored.
		playerPos = preferences.getInt("playerChosen", 0);
		tvPlayer.setText(playersCut[playerPos]);

		tvBuffer = (TextView) getView().findViewById(R.id.buffer);
		tvServer = (TextView) getView().findViewById(R.id.server);
		tvDisposition = (TextView) getView().findViewById(R.id.disposition);
		tvBitrate = (TextView) getView().findViewById(R.id.bitrate);
		tvTimeZone = (TextView) getView().findViewById(R.id.timezone);

	}

	/**
	 * Each listener fills only its own part of settings and enables only its own row, so the five
	 * responses do not depend on one another.
	 */
	private void getInfo() {

		new BitrateTask(bitrateListener, getActivity()).startTask();
		new HttpCachingTask(httpCachinglistener, getActivity()).startTask();
		new StreamServerTask(serverlistener, getActivity()).startTask();
		new TimeShiftTask(timeShiftlistener, getActivity()).startTask();
		new TimeZoneTask(timeZonelistener, getActivity()).startTask();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View detailsFrame = getActivity().findViewById(
				R.id.settings_channel_fragment);
		// Decides in showDetails whether the channel settings open beside this fragment or in its
		// place.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		httpCachinglistener = new ResponseListener() {
			@Override
			public void onResult(Object response, String error) {
				// isAdded guards against responses that arrive after the fragment is detached,
				// when getActivity and getString could not be used.
				if (isAdded()) {
					HttpCaching json = (HttpCaching) response;
					if (json != null) {

						if (json.getError() != null) {
							showToastMessage(Utility.checkError(json.getError(), getActivity()), true);
						} else {
							settings.setHttp_caching(json);

							if (getView() != null) {
								getView().findViewById(R.id.ch_buffer)
										.setEnabled(true);
							}

							tvBuffer.setText(String
									.valueOf((Double.parseDouble(settings
											.getHttp_caching().getSettings()
											.getValue())/1000)));

						}
					} else
						showToastMessage(error.isEmpty() ? getString(R.string.server_response_corr) : error, true);
				}
			}

		};

		serverlistener = new ResponseListener() {
			@Override
			public void onResult(Object response, String error) {
				if (isAdded()) {
					StreamServer json = (StreamServer) response;
					if (json != null) {

						if (json.getError() != null) {
							showToastMessage(Utility.checkError(json.getError(), getActivity()), true);
						} else {

							settings.setStream_server(json);

							if (getView() != null) {
								getView().findViewById(R.id.ch_server)
										.setEnabled(true);
							}

							ServerInfo[] serverList = settings.getStream_server()
									.getSettings().getList();

							// Shows the description of the server whose IP matches the stored
							// value, ignoring case; with no match the row text is left as it was.
							for (ServerInfo server : serverList) {
								if (server.getIp().equalsIgnoreCase(
										settings.getStream_server()
												.getSettings().getValue())) {
									tvServer.setText(server.getDescr());
								}
							}
						}
					} else
						showToastMessage(error.isEmpty() ? getString(R.string.server_response_corr) : error, true);
				}
			}
		};

		timeShiftlistener = new ResponseListener() {
			@Override
			public void onResult(Object response, String error) {
				if (isAdded()) {
					Timeshift json = (Timeshift) response;
					if (json != null) {

						if (json.getError() != null) {
							showToastMessage(Utility.checkError(json.getError(), getActivity()), true);
						} else {

							settings.setTimeshift(json);

							if (getView() != null) {
								getView().findViewById(R.id.ch_disposition)
										.setEnabled(true);
							}

							tvDisposition.setText(settings.getTimeshift()
									.getSettings().getValue());
						}
					} else
						showToastMessage(error.isEmpty() ? getString(R.string.server_response_corr) : error, true);
				}
			}

		};

		bitrateListener = new ResponseListener() {
			@Override
			public void onResult(Object response, String error) {

				if (isAdded()) {
					Bitrate json = (Bitrate) response;
					if (json != null) {

						if (json.getError() != null) {
							showToastMessage(Utility.checkError(json.getError(), getActivity()), true);
						} else {
							settings.setBitrate(json);

							if (getView() != null) {
								getView().findViewById(R.id.ch_bitrate)
										.setEnabled(true);
							}

							String[] bitrateList = settings.getBitrate()
									.getSettings().getList();

							// Looks up the position of the current value and shows the bitrateAlt
							// label at that position, stopping at the first match.
							for (int i = 0; i < bitrateList.length; i++) {
								if (bitrateList[i].equalsIgnoreCase(settings
										.getBitrate().getSettings().getValue())) {
									tvBitrate.setText(bitrateAlt[i]);
									return;
								}
							}
						}
					} else
						showToastMessage(error.isEmpty() ? getString(R.string.server_response_corr) : error, true);
				}
			}
		};

		timeZonelistener = new ResponseListener() {
			@Override
			public void onResult(Object response, String error) {

				if (isAdded()) {
					TimeZone json = (TimeZone) response;
					if (json != null) {

						if (json.getError() != null) {
							showToastMessage(Utility.checkError(json.getError(), getActivity()), true);
						} else {
							settings.setTimezone(json);

							if (getView() != null) {
								getView().findViewById(R.id.ch_timezone)
										.setEnabled(true);
							}

							tvTimeZone.setText(settings.getTimezone()
									.getSettings().getValue());

						}
					} else
						showToastMessage(error.isEmpty() ? getString(R.string.server_response_corr) : error, true);
				}
			}
		};

		// Views and preferences are bound before any task starts, so no result can reach an
		// unassigned text view.
		update();
		getInfo();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ch_report:
			 
			// Tags the report with the login name, then sends a report exception through BugSense
			// as a manual bug report.
			BugSenseHandler.setUserIdentifier(Login.getLoginName());
			BugSenseHandler.sendException(new GudzonTVReportException("Gudzon Report"));
			Toast.makeText(getActivity(), "Отчет отправлен", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.ch_player:
			showDialog(5);
			break;

		case R.id.ch_chann:
			showDetails();
			break;

		case R.id.ch_buffer:
			// If no entry equals the current value, httpCachPos keeps its previous value, 0 at
			// first; the server, delay and bitrate rows behave the same way.
			httpCach = settings.getHttp_caching().getSettings().getList();

			int i = 0;
			for (String value : httpCach) {
				if (settings.getHttp_caching().getSettings().getValue()
						.equals(value)) {
					httpCachPos = i;
					break;
				}
				i++;
			}
			showDialog(0);
			break;

		case R.id.ch_server:
			// The descriptions and IPs are split into parallel arrays so dialog 1 can show one and
			// store the other by the same index.
			ServerInfo[] serverList = settings.getStream_server().getSettings().getList();
			servers = new String[serverList.length];
			ips = new String[serverList.length];

			for (int j = 0; j < serverList.length; j++) {
				servers[j] = serverList[j].getDescr();
				ips[j] = serverList[j].getIp();
			}

			for (int j = 0; j < ips.length; j++) {
				if (settings.getStream_server().getSettings().getValue()
						.equals(ips[j])) {
					ipsPos = j;
					break;
				}
			}

			showDialog(1);
			break;

		case R.id.ch_disposition:
			timeshift = settings.getTimeshift().getSettings().getList();

			for (int j = 0; j < timeshift.length; j++) {
				if (settings.getTimeshift().getSettings().getValue()
						.equals(timeshift[j])) {
					timeShiftPos = j;
					break;
				}
			}
			showDialog(2);
			break;

		case R.id.ch_bitrate:
			bitrate = settings.getBitrate().getSettings().getList();

			for (int j = 0; j < bitrate.length; j++) {
				if (settings.getBitrate().getSettings().getValue()
						.equals(bitrate[j])) {
					bitratePos = j;
					break;
				}
			}
			showDialog(3);
			break;

		case R.id.ch_timezone:

			// Reset first, unlike the other rows, so a stale position from an earlier click is
			// never reused.
			timezonePos = 0;

			// A value that is none of the offsets opens the dialog on the first one.
			int j = 0;
			for (String value : timezone) {
				if (settings.getTimezone().getSettings().getValue()
						.equals(value)) {
					timezonePos = j;
					break;
				}
				j++;
			}
			showDialog(4);

			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.change_settings_layout, container,
				false);
	}

	/**
	 * The static activity and views are let go, so they do not outlive the screen; results that
	 * arrive later are dropped.
	 */
	@Override
	public void onDestroy() {
		activity = null;
		tvServer = tvDisposition = tvBitrate = tvTimeZone = tvBuffer = tvPlayer = null;
		super.onDestroy();
	}

}
