/*
 * Robolectric tests of the TV tab's finer rules, built on the TvScreens helpers. Each test opens
 * the channel list against the local test server, works rows, dialogs and pull gestures, and then
 * checks the groups, the started intents and the requests the server recorded. Preferences in the
 * "GudzonTV" file are committed before the action that reads them. One test points connection.host
 * at a closed port to make a reload fail, and another runs with the large-screen qualifier to
 * check the guide placed beside the list.
 */
package tv.obvonix.tv;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tv.obvonix.R;
import tv.obvonix.entities.EpgItem;

/** The rules the TV tab's jobs rest on: groups, marks, failures, players, the code, live and
 * archive, the large screen. */
public class TvRulesTest extends TvScreens {

	/**
	 * Reads the visibility of the camera icon in the channel's row. The tests expect VISIBLE for a
	 * channel with an archive and INVISIBLE for one without.
	 */
	private int archiveMark(String channel) {
		return channelRow(channel).findViewById(R.id.tvChild_camera).getVisibility();
	}

	/**
	 * With oneSection off, expanding group 2 leaves group 1, open after loading, expanded as well,
	 * so two names in shown carry a "+". A failed pull-to-refresh must leave that state exactly as
	 * it was.
	 */
	@Test
	public void groupsStayOpenWithoutOneSectionRowsMarkArchivesAndAFailedReloadKeepsTheList() throws IOException {
		openList();
		// Committed before the expand below, so the list sees oneSection as false when the next
		// group opens.
		activity.getSharedPreferences("GudzonTV", 0).edit().putBoolean("oneSection", false).commit();
		list().expandGroup(2);
		List<String> shown = List.of("Избранное", "News+", "Movies+", "Kids & Music");
		assertEquals(shown, groups());
		assertEquals(View.VISIBLE, archiveMark("World News 24"));
		assertEquals(View.INVISIBLE, archiveMark("Classic Films"));

		// Binds a loopback socket on a free port and closes it when the try block ends, so
		// connection.host names a port where nothing listens and the reload's connection fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("connection.host", "http://127.0.0.1:" + closed.getLocalPort());
		}
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) activity.findViewById(R.id.tv_exp_list);
		pull(ptr, true);
		// Checked right after the gesture: the refresh indicator stays on until the request fails.
		assertTrue(ptr.isRefreshing());
		// Polls until the failure toast is the latest one. After that the indicator must be off
		// and the groups, open ones included, unchanged.
		waitFor(() -> "Сервер не отвечает".equals(latestToast()));
		assertFalse(ptr.isRefreshing());
		assertEquals(shown, groups());
	}

	@Test
	public void theChosenPlayerOpensVideoChannelsAndRadioAlwaysPlaysInside() {
		openList();
		SharedPreferences prefs = activity.getSharedPreferences("GudzonTV", 0);
		prefs.edit().putInt("playerChosen", 2).commit();
		click("World News 24");
		Intent outside = nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		// The intent data is the stream URL for cid 101 on the test server's port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stream/101.ts", outside.getDataString());
		assertEquals("video/*", outside.getType());

		// Group 3 holds the radio channel; expanding it lays out its rows so that channelRow can
		// find them.
		list().expandGroup(3);
		click("Music Box Radio");
		Bundle radio = played();
		assertEquals(302, radio.getInt("cid"));
		assertFalse(radio.getBoolean("isVideo"));

		prefs.edit().putInt("playerChosen", 1).commit();
		click("Cartoon Land");
		assertEquals(301, played().getInt("cid"));
	}

	@Test
	public void theCodePromptCancelsAndAStoredCodeGoesWithProtectedChannelsOnly() {
		openList();
		list().expandGroup(2);
		// The get_url count taken before the click; it stays the same after the cancel, which
		// shows the prompt holds the request back.
		int urls = server.count("get_url");
		click("Night Club");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.findViewById(R.id.ch_cancel).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(urls, server.count("get_url"));

		// a code kept in settings is the app's code from its start on
		activity.getSharedPreferences("GudzonTV", 0).edit().putString("protectedPass", "0000").commit();
		activity.getApplication().onCreate();
		click("Night Club"); // asks nothing now
		assertEquals(203, played().getInt("cid"));
		// Exactly one password dialog was shown during the whole test, the cancelled one, so the
		// second click on the protected channel raised no prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ch_password) != null).count());
		// The stored code goes out as protect_code with the protected channel's get_url, and the
		// request for the unprotected channel below carries no protect_code.
		assertEquals("0000", server.lastParams("get_url").get("protect_code"));
		click("Cinema One");
		assertEquals(201, played().getInt("cid"));
		assertFalse(server.lastParams("get_url").containsKey("protect_code"));
	}

	@Test
	public void aChannelWithoutArchivePlaysOnlyLiveAndMarksOnlyTheProgrammeOnAir() {
		openList();
		// The record button opens the channel's guide in place of the list; guideList waits until
		// that guide is shown.
		channelRow("Business Wire").findViewById(R.id.tvChild_record).performClick();
		ListView list = guideList("Business Wire");
		List<EpgItem> items = programmes(list);
		int now = current(items);
		for (int i = 0; i < items.size(); i++) {
			// Adapter position i + 1 skips the pull header at position 0, so row i shows programme
			// i.
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.tvChild_camera).getVisibility());
			// Only the programme that current() finds on air has the live mark. If none is on air,
			// now is -1 and every row must be invisible.
			assertEquals(i == now ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.tvChild_live).getVisibility());
		}

		// Tapping a past programme of a channel without an archive shows a toast and sends no
		// get_url.
		if (now > 0) { // there was a programme today before this one
			int urls = server.count("get_url");
			tapProgramme(list, now - 1);
			assertEquals("Передача не записана", latestToast());
			assertEquals(urls, server.count("get_url"));
		}
		tapProgramme(list, now);
		Bundle live = played();
		assertTrue(live.getBoolean("isLive"));
		assertFalse(live.getBoolean("isRecorded"));
		// Live play sends no gmt parameter, and the path is the live stream for cid 103.
		assertFalse(server.lastParams("get_url").containsKey("gmt"));
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stream/103.ts", live.getString("path"));
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheGuideOpensBesideTheListUnderTheTabsDayHeader() {
		openList();
		// The tab fragment in the pager. On a large screen the guide is its child fragment in
		// channels_epg_fragment.
		Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.pager);
		String today = text(R.id.full_date);
		assertFalse(today.isEmpty());
		channelRow("City Today").findViewById(R.id.tvChild_record).performClick();
		waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.channels_epg_fragment) != null);
		View guide = tab.getChildFragmentManager().findFragmentById(R.id.channels_epg_fragment).getView();
		assertEquals("City Today", text(R.id.channel_name));
		// Here the guide's own date toolbar is gone. The day is switched from the tab's header,
		// whose nextDateClick is a different view from the guide's.
		assertEquals(View.GONE, guide.findViewById(R.id.toolbar_date).getVisibility());
		// An empty back stack shows the guide was placed beside the list rather than pushed over
		// it.
		assertEquals(0, tab.getChildFragmentManager().getBackStackEntryCount());
		channelRow("City Today"); // the list stays

		View next = tab.getView().findViewById(R.id.nextDateClick);
		assertNotSame(guide.findViewById(R.id.nextDateClick), next);
		// Each day change expects one new epg request. Going back to today also fetches again, so
		// the first day's programmes are not reused from a cache here.
		changeDay(next::performClick, true);
		assertNotEquals(today, text(R.id.full_date));
		changeDay(tab.getView().findViewById(R.id.prevDateClick)::performClick, true);
		assertEquals(today, text(R.id.full_date));
	}
}
