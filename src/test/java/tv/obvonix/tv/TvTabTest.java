/*
 * Robolectric tests of the TV tab worked as a user would through the TvScreens helpers. They cover
 * the loaded groups and reloading by pull, favourites through the context menu, a channel starting
 * PlayerActivity and the player opening its stream, and the protected-code dialog. Each test opens
 * the list first, then checks the views, the started intents and the parameters the test server
 * recorded.
 */
package tv.obvonix.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.obvonix.R;
import tv.obvonix.activity.PlayerActivity;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Channel;
import tv.obvonix.entities.Group;

/** The TV tab through the app's own screens: channel list, favourites, playing, protected code. */
public class TvTabTest extends TvScreens {

	/**
	 * LOADED has group 1 open. With oneSection on, expanding group 2 closes group 1, and a reload
	 * brings the list back to LOADED with group 2's three channels still present.
	 */
	@Test
	public void channelListHasFavouritesThenServerGroupsAndReloadsByPulling() {
		openList();
		assertEquals(LOADED, groups());
		assertEquals(List.of("World News 24", "City Today", "Business Wire"), channels(1));
		String programme = ((TextView) channelRow("World News 24").findViewById(R.id.tvChild_program)).getText().toString();
		// The row's programme text is a time range such as 9:00-10:30, then spaces or no-break
		// spaces, then one of the titles the server serves.
		assertTrue(programme, programme.matches("\\d{1,2}:\\d\\d-\\d{1,2}:\\d\\d[\\s\\u00a0]+(News|Weather|Interview)"));
		Channel news = ((Group) list().getExpandableListAdapter().getGroup(1)).getChannels().get(0);
		// The icon URL joins the server address with the small-logo path for channel 101.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/logo/sml/1/101.2.png", news.getIconUrl());
		ImageView logo = (ImageView) channelRow("World News 24").findViewById(R.id.childImage);
		waitFor(() -> logo.getDrawable() != null); // from the stand-in

		list().expandGroup(2); // "oneSection" is on by default
		assertEquals(List.of("Избранное", "News", "Movies+", "Kids & Music"), groups());
		reload();
		assertEquals(LOADED, groups());
		assertEquals(3, channels(2).size());
	}

	/**
	 * The favourites group, index 0, changes as soon as a menu choice is made. After a reload it
	 * is the open group while it holds a channel, and once it is emptied the groups match LOADED
	 * again.
	 */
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
		assertEquals(LOADED, groups());
		assertEquals(List.of(), channels(0));
	}

	@Test
	public void aChannelOpensThePlayerWithItsStream() {
		openList();
		click("City Today");
		Intent intent = nextStarted();
		assertEquals("tv.obvonix.activity.PlayerActivity", intent.getComponent().getClassName());
		Bundle channel = intent.getBundleExtra("channel");
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stream/102.ts", channel.getString("path"));
		assertEquals(102, channel.getInt("cid"));
		assertEquals("City Today", channel.getString("name"));
		assertTrue(channel.getBoolean("isLive"));
		// The cid sent to get_url matches the cid in the player's bundle.
		assertEquals("102", server.lastParams("get_url").get("cid"));

		// the player plays it (JOBS 8): the device's surface arrives and the stream is opened
		List<MediaPlayer> players = new ArrayList<>();
		// Every media source reports a 60,000 ms duration with no preparation delay, so prepare
		// can finish. The create listener collects each MediaPlayer the player builds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		PlayerActivity player = play(intent);
		waitFor(() -> !players.isEmpty() && shadowOf(players.get(0)).isPrepared());
		// The first player's data source is the stream path from the bundle, and the description
		// view shows the bundle's info text.
		assertEquals(DataSource.toDataSource(channel.getString("path")), shadowOf(players.get(0)).getDataSource());
		assertEquals(channel.getString("info"), ((TextView) player.findViewById(R.id.tv_movie_descr)).getText().toString());
	}

	@Test
	public void aProtectedChannelAsksForTheCodeAndAWrongOneIsRefusedAndForgotten() {
		openList();
		list().expandGroup(2);
		int urls = server.count("get_url");
		click("Night Club");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No get_url is sent until a code is entered.
		assertEquals(urls, server.count("get_url"));
		((EditText) dialog.findViewById(R.id.ch_password)).setText("1234");
		// ch_remember submits the code. The wrong code reaches get_url as protect_code and is
		// refused with a toast, the stored password stays empty, and no player starts.
		dialog.findViewById(R.id.ch_remember).performClick();
		waitFor(() -> "Требуется код доступа".equals(latestToast()));
		assertEquals("1234", server.lastParams("get_url").get("protect_code"));
		assertEquals("", ApplicationConfiguration.getInstance().getProtectedPassword());
		assertNull(shadowOf(activity).getNextStartedActivity());

		click("Night Club"); // asks again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A second click builds a new dialog, and the correct code then starts the player for cid
		// 203.
		assertNotSame(dialog, again);
		((EditText) again.findViewById(R.id.ch_password)).setText("0000");
		again.findViewById(R.id.ch_remember).performClick();
		assertEquals(203, played().getInt("cid"));
	}
}
