/*
 * Drives the player screen end to end. Each test logs in through LoginTask, asks the local IPTV
 * server for a stream address with UrlTask, opens PlayerActivity with a bundle shaped like the
 * screens' own, and then works it through clicks, taps and steps of the main looper's clock. The
 * setup records every MediaPlayer the app creates, so players.get(0) is the app's own player.
 * sizeKnown makes that player report a video size, which is the point where playback starts and
 * the controls turn on. The tests then compare the labels, bar progress, toasts and the get_url
 * requests the server recorded.
 */
package tv.obvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.entities.login.Login;
import tv.obvonix.tasks.LoginTask;
import tv.obvonix.tasks.UrlTask;

/**
 * The player opened as the TV and Video screens open it, playing streams of the IPTV service
 * stand-in; ShadowMediaPlayer stands for the device's media (video 640x360).
 */
@Config(qualifiers = "land")
public class PlayerTest extends AppTest {

	/**
	 * The four jump buttons: every one of them must answer with a toast on a live stream and be
	 * disabled for a film.
	 */
	private static final int[] JUMPS = {R.id.time_before, R.id.time_before_alt, R.id.time_above, R.id.time_above_alt};

	private AccountActivity host;
	/**
	 * Every MediaPlayer the app creates, in creation order; the create listener installed in the
	 * setup fills it.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void logInAndProvideMedia() {
		// Built without being started; it is only handed to the tasks as their host.
		host = Robolectric.buildActivity(AccountActivity.class).get();
		Map<String, String> params = new HashMap<>();
		params.put("login", "demo");
		params.put("pass", "demo");
		// One-slot array so the callback lambda can store the result; waitFor runs the looper
		// until the callback has filled it.
		Object[] login = new Object[1];
		new LoginTask(params, (res, error) -> login[0] = res, host, true).startTask();
		waitFor(() -> login[0] != null);
		// Made the current login; resetAppState in AppTest clears it again after each test.
		Login.setLogin((Login) login[0]);
		// Every source the shadow player prepares reports a duration of 7,200,000 ms (two hours)
		// and is ready with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7_200_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Requests a stream address of the given type ("channel" or "vod") with key=value and an
	 * optional gmt in seconds, and returns it once the callback has answered with an empty error.
	 */
	private ChannelUrl url(String type, String key, String value, Long gmt) {
		Map<String, String> params = new HashMap<>();
		params.put(key, value);
		if (gmt != null)
			params.put("gmt", String.valueOf(gmt));
		Object[] result = new Object[2];
		new UrlTask(host, (res, error) -> {
			result[0] = res;
			result[1] = error;
		}, params, type, false).startTask();
		// Waits on the error slot; the assertion below requires it to be the empty string before
		// the address is used.
		waitFor(() -> result[1] != null);
		assertEquals("", result[1]);
		return (ChannelUrl) result[0];
	}

	/** The bundle as TVFragment (live) and EpgFragment (archive) build it. */
	private static Bundle channel(String path, long gmt, long gmtNext, boolean isLive) {
		Bundle b = new Bundle();
		b.putString("path", path);
		b.putLong("gmt", gmt);
		b.putLong("gmt_next", gmtNext);
		// Channel 101 is the cid the addresses are requested for and the number in the server's
		// /stream/101.ts path.
		b.putInt("cid", 101);
		b.putString("info", "Новости");
		b.putString("name", "Первый");
		b.putBoolean("isLive", isLive);
		return b;
	}

	/**
	 * Adds the bundle under "channel" only when one is given, so open(null) exercises a missing
	 * bundle; play() hands the player its surface.
	 */
	private PlayerActivity open(Bundle b) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		if (b != null)
			intent.putExtra("channel", b);
		PlayerActivity a = play(intent);
		// Runs the tasks already due on the main looper without moving its clock.
		idle(0);
		return a;
	}

	/** The device's media reports the video size of the source it prepared. */
	private MediaPlayer sizeKnown() {
		// The first created player is the app's own; the shadow must already be prepared before a
		// size can be reported.
		MediaPlayer mp = players.get(0);
		assertTrue(shadowOf(mp).isPrepared());
		// The shadow's size is set by reflection, and then the app's own size listener is called
		// directly, as the device would call it after preparing.
		ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 640);
		ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 360);
		MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
		listener.onVideoSizeChanged(mp, 640, 360);
		return mp;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(PlayerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Example: "00:01:40" gives 0 * 3600 + 1 * 60 + 40 = 100.
	 */
	private static long seconds(String hms) {
		String[] p = hms.split(":");
		return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
	}

	private static void touch(View v, float x, float y) {
		// Lays out the whole window at its current size first, so the view has a real width and
		// height to scale the fractions by.
		View root = v.getRootView();
		root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		long t = SystemClock.uptimeMillis();
		// x and y are fractions of the view, so (0.5f, 1f) is the bottom middle; a down and an up
		// at the same point 50 ms apart make one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * v.getWidth(), y * v.getHeight(), 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * v.getWidth(), y * v.getHeight(), 0));
	}

	/**
	 * The archive address the server hands out for channel 101 from gmt; resumesFrom compares it
	 * with the player's data source.
	 */
	private String stream(long gmt) {
		return "http://127.0.0.1:" + server.getPort() + "/stream/101.ts?gmt=" + gmt;
	}

	@Test
	public void liveChannelPlaysWithItsLabelAndBarFollowingTheProgramme() {
		long now = System.currentTimeMillis() / 1000;
		ChannelUrl live = url("channel", "cid", "101", null);
		// A programme of 100 s, so the bar moves by one step every 0.1 s.
		PlayerActivity a = open(channel(live.getUrl(), now - 30, now + 70, true));
		MediaPlayer mp = players.get(0);
		assertEquals(DataSource.toDataSource(live.getUrl()), shadowOf(mp).getDataSource());
		// Before the size is known the player already has its source but does not play, and the
		// jumps are still off.
		assertFalse(mp.isPlaying());
		assertFalse(a.findViewById(R.id.time_before).isEnabled());

		sizeKnown();
		assertTrue(mp.isPlaying());
		assertTrue(a.findViewById(R.id.time_before).isEnabled() && a.findViewById(R.id.seek_bar).isEnabled());
		// The end label is the programme's length: (now + 70) - (now - 30) = 100 s, shown as
		// 00:01:40.
		assertEquals("00:01:40", text(a, R.id.end_time));

		// Looper time runs 3 s, and the wait below lets at least 1.5 s of wall time pass; since
		// the programme began 30 s before now, a label of 32 to 40 s is expected.
		idle(3_000);
		long start = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > start + 1_500);
		idle(400);
		long label = seconds(text(a, R.id.start_time));
		assertTrue("label " + label, label >= 32 && label <= 40);
		// The bar counts in thousandths of the programme: a label of 35 s out of 100 s gives 35 *
		// 1000 / 100 = 350.
		assertEquals(label * 1000 / 100, ((SeekBar) a.findViewById(R.id.seek_bar)).getProgress());
	}

	@Test
	public void liveStreamRefusesJumpsAndSeeking() {
		ChannelUrl live = url("channel", "cid", "101", null);
		PlayerActivity a = open(channel(live.getUrl(), live.getStart(), live.getNext(), true));
		MediaPlayer mp = sizeKnown();
		idle(2_000);
		// The number of get_url requests so far; no jump or seek may add to it.
		int requests = server.count("get_url");

		for (int id : JUMPS) {
			// Each click must add exactly one toast, with the live text.
			int toasts = ShadowToast.shownToastCount();
			a.findViewById(id).performClick();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(a.getString(R.string.live), latestToast());
		}
		// A tap at 90% of the bar is answered with the live_bold toast instead of a seek.
		touch(a.findViewById(R.id.seek_bar), 0.9f, 0.5f);
		assertEquals(a.getString(R.string.live_bold), latestToast());
		// Gives any delayed request a second of looper time to show up before counting again.
		idle(1_000);
		assertEquals(requests, server.count("get_url"));
		assertEquals(DataSource.toDataSource(live.getUrl()), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
	}

	/** The player asked for the programme at gmt + offset, plays that, and counts from there. */
	private void resumesFrom(PlayerActivity a, MediaPlayer mp, long gmt, long offset) {
		// Waits until the app gives the player the archive address for gmt + offset, then checks
		// that the server saw cid 101 and that gmt.
		waitFor(() -> DataSource.toDataSource(stream(gmt + offset)).equals(shadowOf(mp).getDataSource()));
		assertEquals("101", server.lastParams("get_url").get("cid"));
		assertEquals(String.valueOf(gmt + offset), server.lastParams("get_url").get("gmt"));
		sizeKnown();
		// Ten seconds of looper clock; the label must then read 8 to 10 s past the offset, e.g.
		// offset 3600 gives 01:00:08 to 01:00:10.
		idle(10_000);
		String label = text(a, R.id.start_time);
		assertTrue(label + " after asking for " + offset, seconds(label) >= offset + 8 && seconds(label) <= offset + 10);
	}

	@Test
	public void archiveJumpsAndSeekRequestTheNewGmtAndTheLabelResumesFromIt() {
		long now = System.currentTimeMillis() / 1000;
		// Asks for a programme two hours back only to learn its start and end; length is in
		// seconds.
		ChannelUrl prog = url("channel", "cid", "101", now - 7_200);
		long gmt = prog.getStart(), length = prog.getNext() - gmt;
		// Then asks for the address of that programme from its start, which is what gets played.
		ChannelUrl first = url("channel", "cid", "101", gmt);
		PlayerActivity a = open(channel(first.getUrl(), gmt, prog.getNext(), false));
		MediaPlayer mp = sizeKnown();
		// Played from the start, the label reads 8 to 10 s after 10 s of looper time.
		idle(10_000);
		assertTrue(seconds(text(a, R.id.start_time)) >= 8 && seconds(text(a, R.id.start_time)) <= 10);

		SeekBar bar = (SeekBar) a.findViewById(R.id.seek_bar);
		touch(bar, 0.5f, 0.5f);
		// Progress in thousandths times the length in seconds gives milliseconds: progress 500 of
		// a 3600 s programme is 1,800,000 ms, an offset of 1800 s.
		long appendix = bar.getProgress() * length;
		resumesFrom(a, mp, gmt, appendix / 1000);
		// Jumps of +300, +30, -300 and -30 seconds, each paired with its button.
		int[][] jumps = {{R.id.time_above_alt, 300}, {R.id.time_above, 30}, {R.id.time_before_alt, -300},
				{R.id.time_before, -30}};
		for (int[] jump : jumps) {
			// Each jump starts from where playback stands: the position in the current source plus
			// the offset that source began at, in ms, plus the jump in seconds; e.g. (10,000 +
			// 1,800,000) / 1000 + 300 = 2110 s.
			long offset = (mp.getCurrentPosition() + appendix) / 1000 + jump[1];
			// The new source begins at that offset, so it becomes the base for the next jump.
			appendix = offset * 1000;
			a.findViewById(jump[0]).performClick();
			resumesFrom(a, mp, gmt, offset);
		}

		// The play/pause button toggles playback both ways.
		a.findViewById(R.id.playpause).performClick();
		assertFalse(mp.isPlaying());
		a.findViewById(R.id.playpause).performClick();
		assertTrue(mp.isPlaying());
	}

	@Test
	public void aspectButtonStepsThroughTheModesAndResizesTheSurface() {
		PlayerActivity a = open(channel(url("channel", "cid", "101", null).getUrl(), 0, 0, true));
		sizeKnown();
		// Before any click the surface fills the whole 470x320 display.
		ViewGroup.LayoutParams lp = a.findViewById(R.id.surface).getLayoutParams();
		assertEquals(470 + "x" + 320, lp.width + "x" + lp.height);
		// The display is 470x320 and the video 640x360; the video's own size comes after the last
		// mode, and then the first again.
		String[] modes = {"Растянуть 470x320", "Под экран 568x320", "4:3 425x318", "16:10 470x293", "16:9 470x264",
				"100% 640x360", "Растянуть 470x320"};
		for (String mode : modes) {
			// Each click moves on one mode; the toast names it, and the layout params must already
			// hold its size, e.g. at full width 16:10 gives 470 * 10 / 16 = 293 and fitting the
			// height gives 320 * 640 / 360 = 568.
			a.findViewById(R.id.full_screen_btn).performClick();
			assertEquals(mode, latestToast() + " " + lp.width + "x" + lp.height);
		}
	}

	@Test
	public void infoShowsTheDescriptionAndTheBarsSetVolumeAndBrightnessWithinLimits() {
		PlayerActivity a = open(channel(url("channel", "cid", "101", null).getUrl(), 0, 0, true));
		sizeKnown();
		View descr = a.findViewById(R.id.tv_movie_descr);
		// The info button toggles the description, which shows the bundle's info text.
		a.findViewById(R.id.info_btn).performClick();
		assertEquals(View.VISIBLE, descr.getVisibility());
		assertEquals("Новости", text(a, R.id.tv_movie_descr));
		a.findViewById(R.id.info_btn).performClick();
		assertEquals(View.GONE, descr.getVisibility());

		AudioManager audio = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		a.findViewById(R.id.show_volume).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.volume_container).getVisibility());
		SeekBar volume = (SeekBar) a.findViewById(R.id.volume_seek_bar);
		touch(volume, 0.5f, 1f); // the bottom
		assertEquals(0, volume.getProgress());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Halfway gives progress 50, and the stream volume is then expected at its maximum.
		touch(volume, 0.5f, 0.5f);
		assertEquals(50, volume.getProgress());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.findViewById(R.id.show_volume).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.volume_container).getVisibility());

		a.findViewById(R.id.show_brightness).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.brightness_container).getVisibility());
		SeekBar brightness = (SeekBar) a.findViewById(R.id.brightness_seek_bar);
		// Progress 50 sets the window brightness to 128/255.
		touch(brightness, 0.5f, 0.5f);
		assertEquals(128 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		// At the bottom the brightness is held at 25/255, not 0, both in the window and in the
		// system setting.
		touch(brightness, 0.5f, 1f);
		assertEquals(0, brightness.getProgress());
		assertEquals(25 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(25, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		touch(brightness, 0.5f, 0f); // the top
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.001);
	}

	@Test
	public void missingBundleOrPathShowsItsErrorAndPlaysNothing() {
		// No bundle gives the data_corrupted toast, and a null path gives url_corrupted; neither
		// case creates a MediaPlayer.
		PlayerActivity a = open(null);
		assertEquals(a.getString(R.string.data_corrupted), latestToast());
		a = open(channel(null, 0, 0, true));
		assertEquals(a.getString(R.string.url_corrupted), latestToast());
		assertTrue(players.isEmpty());
	}

	@Test
	public void filmPlaysWithTimeLabelsAtZeroAndItsJumpsAndSeekBarOff() {
		ChannelUrl film = url("vod", "fileid", "11", null);
		Bundle b = new Bundle(); // as MovieInfoFragment builds it
		b.putString("path", film.getUrl());
		b.putString("info", film.getProgName());
		// The vod flag marks a film: both time labels stay at zero, the jumps and the bar are
		// disabled, and the aspect button stays usable.
		b.putBoolean("vod", true);
		PlayerActivity a = open(b);
		MediaPlayer mp = sizeKnown();
		assertEquals(DataSource.toDataSource(film.getUrl()), shadowOf(mp).getDataSource());
		idle(3_000);
		assertTrue(mp.isPlaying());
		assertEquals("00:00:00 00:00:00", text(a, R.id.start_time) + " " + text(a, R.id.end_time));
		assertFalse(a.findViewById(R.id.seek_bar).isEnabled());
		for (int id : JUMPS)
			assertFalse(a.findViewById(id).isEnabled());
		assertTrue(a.findViewById(R.id.full_screen_btn).isEnabled());
	}
}
