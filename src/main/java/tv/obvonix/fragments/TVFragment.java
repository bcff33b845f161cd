/*
 * Shows TV channels in a pull-to-refresh expandable list, with a favourites group placed before
 * the server's groups, and opens playback or the programme guide for the chosen channel.
 * onActivityCreated restores saved data and calls update(), which wires the list and, when there
 * is no channel data, starts ChannelsTask; channelsListener then rebuilds groups through
 * prepareTVItem. A child click may ask for the protected-channel password, then runChannel
 * requests a stream URL and urlListener opens PlayerActivity or an external video app. D-pad right
 * or onChildPlayClick call runEPGTask, and epgListener passes the result to showEpg. The tasks
 * report back through the listeners, which read curChannel, groups and preferences as they are
 * when the reply arrives.
 */
package tv.obvonix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.obvonix.R;
import tv.obvonix.activity.PlayerActivity;
import tv.obvonix.adapters.TVExpandableAdapter;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Channel;
import tv.obvonix.entities.ChannelWrapper;
import tv.obvonix.entities.Epg;
import tv.obvonix.entities.Group;
import tv.obvonix.entities.TVItem;
import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.service.Connection;
import tv.obvonix.tasks.ChannelsTask;
import tv.obvonix.tasks.EpgTask;
import tv.obvonix.tasks.UrlTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

@SuppressLint("InflateParams")
public class TVFragment extends BaseFragment {

	/**
	 * True when the activity layout has a visible channels_epg_fragment container; showEpg then
	 * fills that pane instead of replacing this fragment.
	 */
	private boolean mDualPane;

	/** ExpandableList Adapter */
	private TVExpandableAdapter mAdapter;
	/** Root expandableList view */
	private PullToRefreshExpandableListView mContainer;
	private ExpandableListView mListView;

	/**
	 * The favourites group is put first by prepareTVItem, so onContextItemSelected reaches it as
	 * groups.get(0).
	 */
	final int FAV_GROUP_ID = 0;
	/**
	 * onCreateContextMenu adds only MENU_FAVORITE_ADD or MENU_FAVORITE_DELETE, and
	 * onContextItemSelected handles only those two ids.
	 */
	final int MENU_FAVORITE_ADD = 0;
	final int MENU_FAVORITE_DELETE = 1;
	final int MENU_SELECT_PLAYER = 3;
	final int MENU_SELECT_OFFSET = 4;
	final int MENU_SELECT_QUALITY = 5;

	/**
	 * Six-digit day string set by runEPGTask; epgListener sends it to EpgFragment along with the
	 * guide data.
	 */
	private String curDate;
	private TVItem tvItem;
	/**
	 * The channel the URL and EPG listeners describe when their replies arrive, so choosing
	 * another channel before a reply pairs that reply with the new channel.
	 */
	private Channel curChannel = new Channel();
	private EditText password;
	private AlertDialog passwordDialog;
	/**
	 * update() gives this list object to the adapter, so channelsListener clears and refills it
	 * rather than replacing it; onActivityCreated swaps in a restored list before update() runs.
	 */
	private List<Group> groups = new ArrayList<Group>();
	private SharedPreferences preferences;

	/**
	 * Appends to groups and never clears it, so callers must clear groups first. Favourites follow
	 * the stored id order, and a channel listed in several server groups is added once.
	 */
	private void prepareTVItem() {
		if (isAdded()) {
			List<Integer> favList = ApplicationConfiguration.getInstance().getFavoriteChannels();
			Group fav = new Group();
			fav.setId(FAV_GROUP_ID);
			fav.setName(getString(R.string.favorite));
			groups.add(fav);

			favourites:
			for (Integer id : favList) {
				for (Group group : tvItem.getGroups()) {
					for (Channel channel : group.getChannels()) {
						if (channel.getId() == id) {
							fav.getChannels().add(channel);
							continue favourites;
						}
					}
				}
			}

			groups.addAll(tvItem.getGroups());
			// With stored favourites, group 0 (favourites) opens even if none of its ids matched a
			// channel; with none stored, group 1, the first server group, opens. The size check
			// keeps curChannel unchanged when the opened group is empty.
			int i = favList.size() != 0 ? 0 : 1;
			mListView.expandGroup(i);
			if (groups.get(i).getChannels().size() != 0) {
				curChannel = groups.get(i).getChannels().get(0);
				mAdapter.setCurrentChannel(curChannel);
			}
		}
	}

	/**
	 * Empty body with no super call, so neither BaseFragment nor Fragment handles the hint here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	private void showEpg(Bundle bundle) {
		EpgFragment epg = new EpgFragment();
		epg.setArguments(bundle);

		// Without a fragment manager the guide is dropped and nothing is shown.
		if (getFragmentManager() == null)
			return;

		if (mDualPane) {
			getFragmentManager().beginTransaction()
			.replace(R.id.channels_epg_fragment, epg).commit();
		} else {
			// Single pane: this fragment's container gets the guide and the step goes on the back
			// stack, so Back returns to the channel list.
			getFragmentManager().beginTransaction().replace(getId(), epg)
			.addToBackStack("tv").commit();
		}
	}

	private void update() {
		// urlListener and the group expand listener read these preferences, so update() must run
		// before any list click or group expansion.
		preferences = getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE);
		mContainer = (PullToRefreshExpandableListView) getView().findViewById(R.id.tv_exp_list);

		// Fetches only when nothing was restored from saved state.
		if (tvItem == null || tvItem.getGroups() == null) {
			updateChannels();
		}

		// Sets autoIn to true on first run only; a stored value, true or false, is kept.
		if (!preferences.contains("autoIn")) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("autoIn", true);
			ed.commit();
		}
		mAdapter = new TVExpandableAdapter(getActivity(), this, groups);
		mContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				updateChannels();
			}
		});

		mListView = mContainer.getRefreshableView();
		mListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		mListView.setSelector(R.drawable.tv_selector);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {
				v.setSelected(true);
				// Adapter positions index groups directly, which holds because the adapter renders
				// this same list.
				curChannel = groups.get(groupPosition).getChannels()
						.get(childPosition);
				mAdapter.setCurrentChannel(curChannel);
				// The dialog appears only for a protected channel with no stored password; with a
				// stored one, runChannel sends it straight away as protect_code.
				if (curChannel.getPasswordProtected()
						&& ApplicationConfiguration.getInstance()
						.getProtectedPassword().isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					View dialogView = getActivity().getLayoutInflater().inflate(
							R.layout.change_settings_protected_dialog, null);
					builder.setView(dialogView);
					passwordDialog = builder.create();
					password = (EditText) dialogView.findViewById(R.id.ch_password);
					TextView cancel = (TextView) dialogView.findViewById(R.id.ch_cancel);
					password.requestFocus();
					// The keyboard is forced open only in portrait, from a one-shot Timer task run
					// 100 ms later.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// One run: the timer's thread ends, and a detached fragment has
								// no activity to ask.
								timer.cancel();
								Activity activity = getActivity();
								if (activity == null)
									return;
								InputMethodManager imm = (InputMethodManager) activity
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInputFromWindow(password
										.getApplicationWindowToken(),
										InputMethodManager.SHOW_FORCED, 0);
							}
						};
						timer.schedule(task, 100);
					}
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							passwordDialog.cancel();
						}
					});

					TextView remember = (TextView) dialogView
							.findViewById(R.id.ch_remember);
					remember.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(password.getWindowToken(),
									0);
							// The typed text is stored before the request; if the server answers
							// "protected", urlListener resets it to empty, so the next click asks
							// again.
							ApplicationConfiguration.getInstance()
							.setProtectedPassword(
									password.getText().toString());
							passwordDialog.dismiss();
							runChannel(curChannel);
						}
					});
					passwordDialog.show();
				} else {
					runChannel(curChannel);
				}

				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupID) {
				// Icon URLs are rebuilt on every expansion; an icon "ico/5.gif" becomes imageHost
				// + "logo/sml/1/5.2.png".
				for (Channel channel : groups.get(groupID).getChannels()) {
					String url = Connection.imageHost(getActivity())
							+ channel
							.getIcon()
							.replace("ico/", "logo/sml/1/")
							.replace(".gif", ".2.png");
					channel.setIconUrl(url);
				}

				for (int i = 0; i < mAdapter.getGroupCount() ; i++) {

					// With oneSection unset or true, opening a group collapses every other group.
					if (i != groupID && preferences.getBoolean("oneSection", true))
						mListView.collapseGroup(i);
				}
			}
		});


		mListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only D-pad right is consumed, and its key-down opens the EPG for curChannel.
				// Every other key is passed on.
				boolean handled = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:{
					MyLog.i(BaseFragment.class.getSimpleName(), "KeyEvent.KEYCODE_DPAD_RIGHT");
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						runEPGTask();
					handled = true;
					break;
				}
				}

				return handled;
			}
		});
		// Long presses on list rows reach onCreateContextMenu.
		registerForContextMenu(mListView);
		mListView.setAdapter(mAdapter);

	}

	private void updateChannels() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("show", "");
		new ChannelsTask(getActivity(), params, channelsListener).startTask();
	}

	private ResponseListener channelsListener = new ResponseListener() {

		@Override
		public void onResult(Object obj, String error) {
			if (isAdded()) {
				// Stops the pull spinner on every reply, including errors.
				mContainer.onRefreshComplete();
				if (!error.isEmpty()) {
					showToastMessage(error, true);
				} else {
					tvItem = (TVItem) obj;
					if (tvItem != null) {
						if (tvItem.getError() == null) {
							// Collapses the old groups, then refills groups in place;
							// prepareTVItem expands one group again and picks curChannel.
							for (int i = 0; i < mAdapter.getGroupCount(); i++)
								mListView.collapseGroup(i);
							groups.clear();
							prepareTVItem();
							mAdapter.notifyDataSetChanged();
						} else
							showToastMessage(Utility.checkError(tvItem.getError(), getActivity()), true);
					} else
						showToastMessage(getString(R.string.server_response_corr), true);
				}
			}
		}
	};


	private void runChannel(Channel channel) {
		Map<String, String> params = new HashMap<String, String>();
		// The id comes from curChannel, while the protection flag and password choice come from
		// the channel argument.
		params.put("cid", String.valueOf(curChannel.getId()));
		if (channel.getPasswordProtected())
			params.put("protect_code", ApplicationConfiguration.getInstance()
					.getProtectedPassword());
		new UrlTask(getActivity(), urlListener, params, "channel", true)
		.startTask();
	}

	private ResponseListener urlListener = new ResponseListener() {

		@Override
		public void onResult(Object obj, String error) {
			if (isAdded()) {
				if (!error.isEmpty())
					showToastMessage(error, true);
				else {
					ChannelUrl channelUrl = (ChannelUrl) obj;
					if (channelUrl != null) {
						if (channelUrl.getError() == null) {
							// A "protected" URL means the server did not accept the password, so
							// the stored one is cleared.
							if (channelUrl.getUrl().equals("protected")){
								showToastMessage(getString(R.string.password_required), true);
								ApplicationConfiguration.getInstance().setProtectedPassword("");
							} else {
								// Player choice defaults to 0 when never stored.
								final int playerChosen = preferences.getInt("playerChosen", 0);
								final Bundle bundle = new Bundle();

								if (playerChosen != 0){
									channelUrl.setUrl(channelUrl.getUrl().replace("/ts","").replaceAll("\\\\", ""));
								}
								bundle.putString("path", channelUrl.getUrl());
								// Programme start and end of the current show go to the player as
								// gmt and gmt_next.
								bundle.putLong("gmt", curChannel.getEpg_start());
								bundle.putLong("gmt_next", curChannel.getEpg_end());
								bundle.putInt("cid", curChannel.getId());
								bundle.putString("info", curChannel.getEpg_progname());
								bundle.putString("name", curChannel.getName());
								bundle.putBoolean("isLive", true);
								bundle.putBoolean("isVideo", curChannel.getIs_video() == 1);

								// 0 and 1 - built-in PlayerActivity, other - external application
								if (playerChosen != 0 && curChannel.getIs_video() == 1){
									// Reached only for video channels. Non-video channels always
									// open PlayerActivity, whatever player is chosen.
									if (playerChosen == 1){
										Intent intent = new Intent(getActivity(), PlayerActivity.class);
										intent.putExtra("channel", bundle);
										startActivity(intent);
									} else {
										// The PackageManager query only logs the matching apps;
										// startActivity leaves the choice of app to the system.
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.putExtra("itemTitle", curChannel.getEpg_progname());
										intent.putExtra("title", curChannel.getEpg_progname());
										intent.setDataAndType(Uri.parse(channelUrl.getUrl()), "video/*");
										List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

										int i = 0;

										for (ResolveInfo player : list) {
											String packageName = player.activityInfo.packageName;
											String className = player.activityInfo.name;
											String data = player.toString();

											MyLog.i("BaseFragment", "Player N "+ ++i +" packageName: " + packageName + " className: " + className
													+ " data:" + data);
										}
										startActivity(intent);
									}
								} else {
									Intent intent = new Intent(getActivity(), PlayerActivity.class);
									intent.putExtra("channel", bundle);
									startActivity(intent);
								}
							}
						} else
							showToastMessage(Utility.checkError(channelUrl.getError(), getActivity()), true);
					} else
						showToastMessage(getString(R.string.server_response_corr), true);
				}
			}
		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MyLog.i(TVFragment.class.getSimpleName(), "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		View detailsFrame = getActivity().findViewById(
				R.id.channels_epg_fragment);
		// Computed from the activity's layout on every onActivityCreated, so it follows the layout
		// after a configuration change.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		// tvData is saved only when tvItem is non-null, so groups is restored only together with
		// it.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("tvData")) {
			tvItem = (TVItem) savedInstanceState
					.getSerializable("tvData");
			groups = (List<Group>) savedInstanceState.getSerializable("groups");
		}

		// Applies the orientation value saved from getConfiguration() as the activity's requested
		// orientation.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("orientation"))
			getActivity().setRequestedOrientation(
					savedInstanceState.getInt("orientation"));

		// Runs last, so the adapter receives the restored groups and channels are fetched only
		// when none were restored.
		update();
	}

	private ResponseListener epgListener = new ResponseListener() {
		@Override
		public void onResult(Object obj, String error) {
			if (isAdded()) {
				if (!error.isEmpty()) {
					showToastMessage(error, true);
				} else {
					Epg data = (Epg) obj;
					if (data != null) {
						if (data.getError() == null) {
							// Copies the current channel's id, archive flag, name, icon URL and
							// archive hours into the wrapper EpgFragment receives.
							ChannelWrapper cur = new ChannelWrapper();
							cur.setCid(curChannel.getId());
							cur.setHasRecord(curChannel.getHave_archive());
							cur.setName(curChannel.getName());
							cur.setUrl(curChannel.getIconUrl());
							cur.setArchiveHours(curChannel.getArchive_hours());
							Bundle bundle = new Bundle();
							bundle.putSerializable("epg", data);
							bundle.putString("date", curDate);
							bundle.putSerializable("channel", cur);
							showEpg(bundle);
						} else
							showToastMessage(Utility.checkError(data.getError(), getActivity()), true);
					} else
						showToastMessage(getString(R.string.server_response_corr), true);
				}
			}
		}
	};

	private void runEPGTask() {
		// Format "ddMMyy" gives two digits each for day, month and year; the UK locale fixes the
		// digits used.
		curDate = new SimpleDateFormat("ddMMyy", Locale.UK).format(System
				.currentTimeMillis());
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", String.valueOf(curChannel.getId()));
		params.put("day", curDate);
		new EpgTask(getActivity(), epgListener, params,
				true).startTask();
	}

	/**
	 * Selects a channel by list positions and opens its guide without starting playback.
	 */
	public void onChildPlayClick(final int groupID, final int childID) {
		MyLog.i(TVFragment.class.getSimpleName(), "onChildPlayClick");
		curChannel = groups.get(groupID).getChannels()
				.get(childID);
		runEPGTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.i(TVFragment.class.getSimpleName(), "onCreateView");
		return inflater.inflate(R.layout.tv_fragment, container, false);
	}

	@Override
	public void onResume() {
		MyLog.i(TVFragment.class.getSimpleName(), "onResume");

		// A set Utility change flag triggers a channel reload here, then the flag is reset so it
		// fires once.
		if (Utility.isChanged()){
			updateChannels();
			Utility.setChanged(false);
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MyLog.i(TVFragment.class.getSimpleName(), "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// The orientation is saved on every call, whether or not any channel data exists.
		outState.putInt("orientation", getResources().getConfiguration().orientation);
		if (tvItem != null) {
			outState.putSerializable("tvData", tvItem);
			// Saved with tvItem so a restore gets the favourites group and server groups in the
			// same order.
			outState.putSerializable("groups", (Serializable) groups);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// Group rows get no menu items; only child rows are given add or delete.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		if (v == mListView && type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			Channel c = groups.get(groupPos).getChannels().get(childPos);
			menu.setHeaderTitle(c.getName());

			// Membership is checked against stored ids, not against the favourites group's
			// contents.
			Set<Integer> favSet = new HashSet<Integer>(ApplicationConfiguration.getInstance().getFavoriteChannels());

			if (favSet.contains(c.getId()))
				menu.add(Menu.NONE, MENU_FAVORITE_DELETE, 1, getString(R.string.favorite_delete));
			else
				menu.add(Menu.NONE, MENU_FAVORITE_ADD, 0, getString(R.string.favorite_add));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		Channel c = groups.get(groupPos).getChannels().get(childPos);

		// Copying into a HashSet drops the stored order, so the ids saved below, and the
		// favourites order prepareTVItem rebuilds on the next load, can differ from the in-memory
		// order where c is simply appended.
		Set<Integer> favSet = new HashSet<Integer>(ApplicationConfiguration.getInstance().getFavoriteChannels());
		List<Integer> res = new ArrayList<Integer>();

		switch (item.getItemId()) {
		case MENU_FAVORITE_ADD:
			favSet.add(c.getId());
			res.addAll(favSet);
			ApplicationConfiguration.getInstance().saveFavoriteChannels(res);
			// Appended at the end, assuming groups.get(0) is the favourites group built by
			// prepareTVItem.
			groups.get(0).getChannels().add(c);
			mAdapter.notifyDataSetChanged();
			return true;
		case MENU_FAVORITE_DELETE:

			favSet.remove(c.getId());
			res.addAll(favSet);
			ApplicationConfiguration.getInstance().saveFavoriteChannels(res);
			// Removes c from favourites by its id, as the entry there may come from another group.
			for (Iterator<Channel> it = groups.get(0).getChannels().iterator(); it.hasNext();)
				if (it.next().getId() == c.getId())
					it.remove();
			mAdapter.notifyDataSetChanged();
			return true;
		}
		// Unhandled ids fall through to the superclass.
		return super.onContextItemSelected(item);
	}

}
