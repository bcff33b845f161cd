/*
 * Drives the per-channel guide screen from the channel list, using helpers inherited from
 * TvScreens. It opens a channel's guide, moves between days with the date buttons, pulls and key
 * presses, and taps programmes. Each day change goes through changeDay with a flag saying whether
 * a new guide request is expected, so the tests see which days are fetched and which are already
 * held. Playback is checked through the server's get_url parameters and the bundle handed to the
 * player. Archive limits are checked through each row's camera mark and the toasts for programmes
 * that have not started or were not recorded.
 */
package tv.obvonix.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

import tv.obvonix.R;
import tv.obvonix.entities.EpgItem;

/** The guide of a channel (EpgFragment), opened from the channel list. */
public class GuideTest extends TvScreens {

	private static String day(int offset) {
		// The day is formatted as ddMMyy, as the guide request carries it, shifted by whole days
		// of 86400000 ms; for example, offset -1 gives yesterday's date.
		return new SimpleDateFormat("ddMMyy", Locale.UK).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private void button(int id, boolean fetched) {
		changeDay(() -> activity.findViewById(id).performClick(), fetched);
	}

	private void pullGuide(ListView list, boolean down, boolean fetched) {
		// The end index skips footer rows, so an upward pull starts with the last programme
		// selected.
		list.setSelection(down ? 0 : list.getCount() - 1 - list.getFooterViewsCount()); // a pull starts at the list's top or end
		// The main looper runs for 100 ms so the selection settles before the pull starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		changeDay(() -> pull((PullToRefreshBase<?>) activity.findViewById(R.id.ptr_listview), down), fetched);
	}

	private static int archiveMark(ListView list, int index) {
		// The programme at index sits one row further down in the adapter, so its view is built
		// from index + 1.
		return list.getAdapter().getView(index + 1, null, list).findViewById(R.id.tvChild_camera).getVisibility();
	}

	@Test
	public void theRecordButtonOpensTodaysGuideWhoseDaysComeOnceAndWhoseProgrammesPlayByTheirTime() {
		openList();
		channelRow("World News 24").findViewById(R.id.tvChild_record).performClick();
		ListView list = guideList("World News 24");
		assertEquals("101", server.lastParams("epg").get("cid"));
		assertEquals(day(0), server.lastParams("epg").get("day"));
		List<EpgItem> today = programmes(list);
		// The guide opens with the programme now on air selected.
		assertSame(today.get(current(today)), list.getSelectedItem());
		String todayLabel = text(R.id.date);

		button(R.id.nextDateClick, true);
		assertEquals(day(1), server.lastParams("epg").get("day"));
		assertNotEquals(todayLabel, text(R.id.date));
		int urls = server.count("get_url");
		tapProgramme(list, 0);
		assertEquals("Передача ещё не началась", latestToast());
		// A programme that has not started is refused with a toast before any stream URL is
		// requested.
		assertEquals(urls, server.count("get_url"));

		button(R.id.prevDateClick, true); // today had come with the list's request, not the guide's
		assertEquals(todayLabel, text(R.id.date));
		// Both days are already held now, so moving between them needs no new request.
		button(R.id.nextDateClick, false);
		button(R.id.prevDateClick, false);
		today = programmes(list);
		int now = current(today);
		tapProgramme(list, now);
		Bundle live = played();
		assertTrue(live.getBoolean("isLive"));
		assertEquals(today.get(now).getProgname(), live.getString("info"));
		assertEquals(today.get(now + 1).getUt_start(), live.getLong("gmt_next"));
		// On a recording channel a programme on air for more than 5 minutes is played from its start.
		boolean fromStart = System.currentTimeMillis() / 1000 - today.get(now).getUt_start() > 300;
		// gmt is sent only when more than 300 seconds of the programme have passed; for example,
		// 301 seconds in adds gmt, while exactly 300 does not.
		assertEquals(fromStart, server.lastParams("get_url").containsKey("gmt"));

		pullGuide(list, true, true);
		assertEquals(day(-1), server.lastParams("epg").get("day"));
		EpgItem past = programmes(list).get(10);
		assertEquals(View.VISIBLE, archiveMark(list, 10));
		tapProgramme(list, 10);
		Bundle archive = played();
		// An archived programme requests its stream from its start time, and the played path ends
		// with the channel's stream and that same gmt.
		assertEquals(String.valueOf(past.getUt_start()), server.lastParams("get_url").get("gmt"));
		assertFalse(archive.getBoolean("isLive"));
		assertTrue(archive.getBoolean("isRecorded"));
		assertTrue(archive.getString("path"), archive.getString("path").endsWith("/stream/101.ts?gmt=" + past.getUt_start()));

		pullGuide(list, false, false);
		assertEquals(todayLabel, text(R.id.date));
		button(R.id.prevDateClick, false);
		for (int i = 2; i <= 4; i++) // the channel keeps 72 hours
			button(R.id.prevDateClick, true);
		assertEquals(day(-4), server.lastParams("epg").get("day"));
		assertEquals(View.INVISIBLE, archiveMark(list, 10));
		urls = server.count("get_url");
		tapProgramme(list, 10);
		assertEquals("Передача не записана", latestToast());
		assertEquals(urls, server.count("get_url"));
	}

	@Test
	public void aDayWhoseGuideDoesNotArriveLeavesTheGuideOnTheDayShown() {
		openList();
		channelRow("World News 24").findViewById(R.id.tvChild_record).performClick();
		guideList("World News 24");
		String todayLabel = text(R.id.date), host = System.getProperty("connection.host");
		// Nothing answers on port 1 of the loopback address, so the day request fails.
		System.setProperty("connection.host", "http://127.0.0.1:1"); // the service out of reach
		activity.findViewById(R.id.nextDateClick).performClick();
		waitFor(() -> activity.getString(R.string.not_resp).equals(latestToast()));
		// The failed day leaves the date label unchanged, and after the host is restored the same
		// button fetches that day.
		assertEquals(todayLabel, text(R.id.date));

		System.setProperty("connection.host", host);
		button(R.id.nextDateClick, true);
		assertEquals(day(1), server.lastParams("epg").get("day"));
	}

	@Test
	public void oneDpadRightPressOpensTheGuideOfTheCurrentChannelOnceAndBackReturnsToTheList() {
		openList();
		channelRow("World News 24");
		assertTrue(list().requestFocus());
		int guides = server.count("epg");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// The activity consumes the key-up, and one down/up pair must make exactly one guide
		// request, counted once the AsyncTask pool is idle.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT)));
		guideList("World News 24"); // the first channel of the group opened by the load
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0);
		assertEquals(guides + 1, server.count("epg"));

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(guide());
		assertFalse(activity.isFinishing());
		// Back removes the guide and returns to the list with its groups still loaded, without
		// finishing the activity.
		assertEquals(LOADED, groups());
		channelRow("Business Wire");
	}
}
