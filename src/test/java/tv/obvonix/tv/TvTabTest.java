package tv.obvonix.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import tv.obvonix.entities.Group;

/** The TV tab through the app's own screens: channel list, favourites, playing, protected code. */
public class TvTabTest extends AppTest {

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
		int from = down ? 100 : 900, sign = down ? 1 : -1;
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

	@Test
	public void channelListHasFavouritesThenServerGroupsAndReloadsByPulling() {
		ExpandableListView list = openList();
		assertEquals(List.of("Избранное", "News+", "Movies", "Kids & Music"), groups());
		assertEquals(List.of("World News 24", "City Today", "Business Wire"), channels(1));
		View row = channelRow("World News 24");
		String programme = ((TextView) row.findViewById(R.id.tvChild_program)).getText().toString();
		assertTrue(programme, programme.matches("\\d{1,2}:\\d\\d-\\d{1,2}:\\d\\d[\\s\\u00a0]+(News|Weather|Interview)"));

		list.expandGroup(2); // "oneSection" is on by default
		assertEquals(List.of("Избранное", "News", "Movies+", "Kids & Music"), groups());
		reload();
		assertEquals(List.of("Избранное", "News+", "Movies", "Kids & Music"), groups());
		assertEquals(3, channels(2).size());
	}

	@Test
	public void favouritesAreAddedAndDeletedAtOnceAndKeptAcrossAReload() {
		openList();
		list().expandGroup(2);
		contextMenu("Cinema One", "Добавить в избранное");
		assertEquals(List.of("Cinema One"), channels(0));
		reload();
		assertEquals(List.of("Избранное+", "News", "Movies", "Kids & Music"), groups());
		assertEquals(List.of("Cinema One"), channels(0));

		contextMenu("Cinema One", "Удалить из избранного");
		assertEquals(List.of(), channels(0));
		reload();
		assertEquals(List.of("Избранное", "News+", "Movies", "Kids & Music"), groups());
		assertEquals(List.of(), channels(0));
	}

	@Test
	public void aChannelOpensThePlayerWithItsStream() {
		ExpandableListView list = openList();
		click(list, channelRow("City Today"));
		Intent intent = nextStarted();
		assertEquals("tv.obvonix.activity.PlayerActivity", intent.getComponent().getClassName());
		Bundle channel = intent.getBundleExtra("channel");
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stream/102.ts", channel.getString("path"));
		assertEquals(102, channel.getInt("cid"));
		assertEquals("City Today", channel.getString("name"));
		assertTrue(channel.getBoolean("isLive"));
		assertTrue(channel.getBoolean("isVideo"));
		assertEquals("102", server.lastParams("get_url").get("cid"));
	}

	@Test
	public void aProtectedChannelAsksForTheCodeAndAWrongOneIsRefusedAndForgotten() {
		ExpandableListView list = openList();
		list.expandGroup(2);
		int urls = server.count("get_url");
		click(list, channelRow("Night Club"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(urls, server.count("get_url"));
		((EditText) dialog.findViewById(R.id.ch_password)).setText("1234");
		dialog.findViewById(R.id.ch_remember).performClick();
		waitFor(() -> "Требуется код доступа".equals(latestToast()));
		assertEquals("1234", server.lastParams("get_url").get("protect_code"));
		assertEquals("", ApplicationConfiguration.getInstance().getProtectedPassword());
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(list, channelRow("Night Club"));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		((EditText) again.findViewById(R.id.ch_password)).setText("0000");
		again.findViewById(R.id.ch_remember).performClick();
		assertEquals(203, nextStarted().getBundleExtra("channel").getInt("cid"));
	}
}
