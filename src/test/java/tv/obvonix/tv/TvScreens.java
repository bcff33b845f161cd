package tv.obvonix.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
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

import org.robolectric.shadows.ShadowAlertDialog;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.entities.Channel;
import tv.obvonix.entities.EpgItem;
import tv.obvonix.entities.Group;
import tv.obvonix.fragments.EpgFragment;

/** Starts the app on its TV tab and works its views as a user would. */
public abstract class TvScreens extends AppTest {

	/** The groups after a load without favourites: the empty favourites, the server's, the first open. */
	protected static final List<String> LOADED = List.of("Избранное", "News+", "Movies", "Kids & Music");

	protected FragmentTabsPager activity;

	protected void openList() {
		activity = openTabs();
		waitFor(() -> list().getExpandableListAdapter() != null && list().getExpandableListAdapter().getGroupCount() > 0);
	}

	protected ExpandableListView list() {
		return ((PullToRefreshExpandableListView) activity.findViewById(R.id.tv_exp_list)).getRefreshableView();
	}

	/** The channel list's row of a channel, the list laid out tall enough to show all rows. */
	protected View channelRow(String name) {
		ExpandableListView list = list();
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tvChild);
			if (t != null && t.getText().toString().equals(name))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	protected void click(String channel) {
		View row = channelRow(channel);
		int position = list().getPositionForView(row);
		list().performItemClick(row, position, list().getItemIdAtPosition(position));
	}

	protected Intent nextStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The "channel" bundle given to the player. */
	protected Bundle played() {
		return nextStarted().getBundleExtra("channel");
	}

	/** Group names, "+" marking the open ones. */
	protected List<String> groups() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list().getExpandableListAdapter().getGroupCount(); i++)
			names.add(((Group) list().getExpandableListAdapter().getGroup(i)).getName() + (list().isGroupExpanded(i) ? "+" : ""));
		return names;
	}

	protected List<String> channels(int group) {
		List<String> names = new ArrayList<>();
		for (Channel c : ((Group) list().getExpandableListAdapter().getGroup(group)).getChannels())
			names.add(c.getName());
		return names;
	}

	/** A finger drag on a pull-to-refresh view, down from its top (or up from its end), and release. */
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
		PullToRefreshBase<?> view = (PullToRefreshBase<?>) activity.findViewById(R.id.tv_exp_list);
		pull(view, true);
		waitFor(() -> server.count("channel_list") > before && !view.isRefreshing());
	}

	protected void contextMenu(String channel, String choice) {
		assertTrue(list().showContextMenuForChild(channelRow(channel)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(channel, shadowOf(menu).getTitle().toString());
		assertEquals(choice, menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The guide shown in place of the channel list, or null. */
	protected EpgFragment guide() {
		Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.pager);
		Fragment shown = tab.getChildFragmentManager().findFragmentById(R.id.channels_fragment);
		return shown instanceof EpgFragment ? (EpgFragment) shown : null;
	}

	protected ListView guideList(String channel) {
		waitFor(() -> guide() != null && guide().getView() != null);
		assertEquals(channel, text(R.id.channel_name));
		return ((PullToRefreshListView) guide().getView().findViewById(R.id.ptr_listview)).getRefreshableView();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static List<EpgItem> programmes(ListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<EpgItem> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add((EpgItem) adapter.getItem(i));
		return items;
	}

	/** Index of the programme on air, or -1. */
	protected static int current(List<EpgItem> items) {
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i + 1 < items.size(); i++)
			if (items.get(i).getUt_start() < now && now < items.get(i + 1).getUt_start())
				return i;
		return -1;
	}

	/** Taps a programme of the guide, whose list has the pull header first. */
	protected static void tapProgramme(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Goes to another day of the guide, checking whether it was fetched or taken from the cache. */
	protected void changeDay(Runnable action, boolean fetched) {
		int before = server.count("epg");
		String day = text(R.id.date);
		action.run();
		waitFor(() -> !text(R.id.date).equals(day));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list is refreshed after 500 ms
		assertEquals(before + (fetched ? 1 : 0), server.count("epg"));
	}
}
