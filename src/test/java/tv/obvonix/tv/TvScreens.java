package tv.obvonix.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Channel;
import tv.obvonix.entities.EpgItem;
import tv.obvonix.entities.Group;
import tv.obvonix.fragments.EpgFragment;

/** Starts the app on its TV tab and works its views as a user would. */
public abstract class TvScreens extends AppTest {

	protected FragmentTabsPager activity;

	/** Starts the app and waits for the channel list of the TV tab. */
	protected ExpandableListView openList() {
		activity = openTabs();
		ExpandableListView list = list();
		waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	protected ExpandableListView list() {
		return ((PullToRefreshExpandableListView) activity.findViewById(R.id.tv_exp_list)).getRefreshableView();
	}

	/** Lays a list out tall enough to show all its rows. */
	protected static void layout(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** The shown row whose view `id` reads `text`. */
	protected View row(ListView list, int id, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	protected View channelRow(String name) {
		return row(list(), R.id.tvChild, name);
	}

	protected void click(ListView list, View row) {
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Group names as the list has them, and which of them are open. */
	protected List<String> groups() {
		ExpandableListAdapter adapter = list().getExpandableListAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			names.add(((Group) adapter.getGroup(i)).getName() + (list().isGroupExpanded(i) ? "+" : ""));
		return names;
	}

	protected List<String> channels(int group) {
		List<String> names = new ArrayList<>();
		for (Channel c : ((Group) list().getExpandableListAdapter().getGroup(group)).getChannels())
			names.add(c.getName());
		return names;
	}

	/** A finger drag on a pull-to-refresh view, down from its top (or up at its end) and release. */
	protected static void pull(PullToRefreshBase<?> view, boolean down) {
		int from = down ? 10 : view.getHeight() - 10, sign = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, from, 0));
		for (int dy : new int[] {40, 60, 800})
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, from + sign * dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, from + sign * 800, 0));
	}

	protected void reload() {
		int before = server.count("channel_list");
		pull((PullToRefreshBase<?>) activity.findViewById(R.id.tv_exp_list), true);
		waitFor(() -> server.count("channel_list") > before
				&& !((PullToRefreshBase<?>) activity.findViewById(R.id.tv_exp_list)).isRefreshing());
	}

	protected Intent nextStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected void contextMenu(String channel, String choice) {
		assertTrue(list().showContextMenuForChild(channelRow(channel)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(channel, shadowOf(menu).getTitle().toString());
		assertEquals(choice, menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}


	protected EpgFragment guide() {
		Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.pager);
		Fragment shown = tab.getChildFragmentManager().findFragmentById(R.id.channels_fragment);
		return shown instanceof EpgFragment ? (EpgFragment) shown : null;
	}

	/** Waits for the guide of a channel to show. */
	protected ListView guideList(String channel) {
		waitFor(() -> guide() != null && guide().getView() != null);
		assertEquals(channel, text(R.id.channel_name));
		return ((PullToRefreshListView) guide().getView().findViewById(R.id.ptr_listview)).getRefreshableView();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The programmes the guide shows, as its adapter has them. */
	protected static List<EpgItem> programmes(ListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<EpgItem> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add((EpgItem) adapter.getItem(i));
		return items;
	}

	/** Index of the programme on air now, or -1. */
	protected static int current(List<EpgItem> items) {
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i + 1 < items.size(); i++)
			if (items.get(i).getUt_start() <= now && now < items.get(i + 1).getUt_start())
				return i;
		return -1;
	}

	/** Taps the programme with this index in the guide (the list's rows start after its header). */
	protected static void tapProgramme(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Clicks a day button (or pulls) and waits for the day to show, fetched or not. */
	protected void changeDay(Runnable action, boolean fetched) {
		int before = server.count("epg");
		String day = text(R.id.date);
		action.run();
		waitFor(() -> !text(R.id.date).equals(day));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(before + (fetched ? 1 : 0), server.count("epg"));
	}
}
