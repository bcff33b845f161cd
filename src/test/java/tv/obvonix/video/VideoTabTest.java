/*
 * Robolectric tests of the Video tab's jobs through VideoTestBase. They cover the genre list,
 * storing the catalogue, paging and searching films, film details and playback, protected films
 * and the vod_manage task. Each test opens the tab against the test server, drives lists, buttons
 * and dialogs, and checks the views, the started intents, the local database and the last request
 * of each kind, mostly with sid removed. The tests that hide the protected category show it again
 * in finally blocks.
 */
package tv.obvonix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.activity.PlayerActivity;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.service.MySQLiteOpenHelper;
import tv.obvonix.view.MyLeadingMarginSpan2;

/** The Video tab's jobs, from the launcher on, against the service stand-in. */
public class VideoTabTest extends VideoTestBase {

	/**
	 * Positions in the genres list as the tests tap them.
	 */
	private static final int ALL = 1, ACTION = 2, THRILLER = 7, EROTICA = 9; // list positions

	/**
	 * The ids of the films shown, in list order.
	 */
	private static List<Integer> ids(FragmentTabsPager activity) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Vod_Item item : films(activity))
			ids.add(item.getId());
		return ids;
	}

	@Test
	public void genresListAllWithTheTotalFirstAndPullReloadsThem() {
		FragmentTabsPager activity = openVideo();
		// The same count of 11 is checked after the reload, so the reload rebuilds the list rather
		// than adding to it.
		assertEquals(1 + 8 + 2, list(activity, R.id.genres_list).getCount());
		assertEquals("Все  [ 36 ]", row(list(activity, R.id.genres_list), ALL, R.id.genres_item_text));
		assertEquals("Action", row(list(activity, R.id.genres_list), ACTION, R.id.genres_item_text));

		int genres = server.count("vod_genres");
		pull(activity, R.id.genres_list);
		waitFor(() -> server.count("vod_genres") > genres);
		waitFor(() -> list(activity, R.id.genres_list).getCount() == 11);
		assertEquals("Все  [ 36 ]", row(list(activity, R.id.genres_list), ALL, R.id.genres_item_text));

		System.setProperty("connection.host", "http://127.0.0.1:1"); // the service out of reach
		PullToRefreshBase<?> view = (PullToRefreshBase<?>) activity.findViewById(R.id.genres_list);
		view.setRefreshing(false); // as a pull does it, before its listener
		pull(activity, R.id.genres_list);
		// The failed reload ends the refresh and shows the not_resp string as a toast.
		waitFor(() -> !view.isRefreshing());
		assertEquals(activity.getString(R.string.not_resp), latestToast());
	}

	/**
	 * The catalogue total decides whether the catalogue is stored. The first opening asks vod_list
	 * for 36, stores every film and writes one history row. After hiding the protected category
	 * and restarting, the total is 32: four films are deleted and a second row is written. A third
	 * start with the same total sends only the total request plus the tapped list and writes no
	 * row.
	 */
	@Test
	public void catalogueIsStoredWhenTheTotalChangesAndOnlyThen() throws Exception {
		FragmentTabsPager activity = openVideo();
		assertEquals("36", server.lastParams("vod_list").get("nums"));
		assertEquals(36, MySQLiteOpenHelper.getInstance().getVodIds().size());
		assertEquals(List.of("36|36|0"), query("select amount, added, deleted from vod_stat"));
		// The stored columns keep the server's text, with the IMDb rating held as 0.000.
		assertEquals(List.of("The Red Mirror|Red Mirror|United Kingdom|img/vod/14.jpg|0.000|1990"),
				query("select name, name_orig, country, poster, imdb, year from vods where id = 14"));
		// The finally block shows the protected category again even if an assertion fails, because
		// hiding it changes what the server returns.
		try {
			showProtected(activity, false);
			restartApp();
			activity = openVideo();
			assertEquals("32", server.lastParams("vod_list").get("nums"));
			assertFalse(MySQLiteOpenHelper.getInstance().getVodIds().contains(16));
			assertEquals(32, MySQLiteOpenHelper.getInstance().getVodIds().size());
			assertEquals(List.of("36|36|0", "32|0|4"),
					query("select amount, added, deleted from vod_stat order by id"));

			restartApp();
			int lists = server.count("vod_list");
			activity = openVideo();
			tap(activity, R.id.genres_list, ALL, "vod_list"); // a later request, to be sure none went before
			assertEquals("only the total and the tapped list", lists + 2, server.count("vod_list"));
			assertEquals(2, query("select id from vod_stat").size());
		} finally {
			showProtected(activity, true);
		}
	}

	@Test
	public void allFilmsPageOnPullAndRefreshStartsAgain() {
		FragmentTabsPager activity = openVideo();
		tap(activity, R.id.genres_list, ALL, "vod_list");
		waitFor(() -> activity.findViewById(R.id.movies_list) != null && films(activity).size() == 20);
		// The all-films list asks for type last, 20 per page, page 1, and film 36 comes first.
		assertEquals(Map.of("type", "last", "nums", "20", "page", "1"), withoutSid("vod_list"));
		assertEquals(36, (int) ids(activity).get(0));

		// Pulling at the end loads page 2 and appends it, giving all 36 films.
		pull(activity, R.id.movies_list);
		waitFor(() -> films(activity).size() == 36);
		assertEquals("2", server.lastParams("vod_list").get("page"));

		// main_refresh drops the loaded pages and starts again at page 1.
		click(activity, R.id.main_refresh, "vod_list");
		waitFor(() -> films(activity).size() == 20);
		assertEquals(Map.of("type", "last", "nums", "20", "page", "1"), withoutSid("vod_list"));

		// The toggle switches the order to best and replaces the list rather than adding to it.
		click(activity, R.id.toggle_new_popular, "vod_list");
		waitFor(() -> ids(activity).get(0) != 36);
		assertEquals(Map.of("type", "best", "nums", "20", "page", "1"), withoutSid("vod_list"));
		assertEquals("replaced, not appended", 20, films(activity).size());
	}

	@Test
	public void genreSearchKeepsTheGenreAndAnEmptySearchSendsNothing() {
		FragmentTabsPager activity = openVideo();
		tap(activity, R.id.genres_list, ACTION, "vod_list");
		waitFor(() -> activity.findViewById(R.id.movies_list) != null && films(activity).size() == 5);
		// A genre tap sends genre 1 with type last.
		assertEquals(Map.of("genre", "1", "type", "last", "nums", "20", "page", "1"), withoutSid("vod_list"));

		EditText search = (EditText) activity.findViewById(R.id.movies_search);
		search.setText("silent");
		click(activity, R.id.search, "vod_list");
		// The search keeps the genre and sends type text with the query.
		waitFor(() -> ids(activity).equals(List.of(9)));
		assertEquals(Map.of("genre", "1", "type", "text", "query", "silent", "nums", "20", "page", "1"),
				withoutSid("vod_list"));

		search.setText("Река"); // sent as UTF-8, as the service reads it
		click(activity, R.id.search, "vod_list");
		waitFor(() -> films(activity).isEmpty());
		assertEquals("Река", server.lastParams("vod_list").get("query"));

		// The toggle during a search goes back to the genre's list ordered by best, without the
		// query.
		click(activity, R.id.toggle_new_popular, "vod_list");
		waitFor(() -> films(activity).size() == 5);
		assertEquals(Map.of("genre", "1", "type", "best", "nums", "20", "page", "1"), withoutSid("vod_list"));

		activity.findViewById(R.id.cancel).performClick();
		assertEquals("", search.getText().toString());
		// After cancel clears the field, searching with it empty must send no vod_list. Counting
		// up to the later vod_info request confirms that nothing was sent before it.
		int lists = server.count("vod_list");
		activity.findViewById(R.id.search).performClick();
		tap(activity, R.id.movies_list, 1, "vod_info"); // a later request, to be sure none went before it
		assertEquals(lists, server.count("vod_list"));
	}

	@Test
	public void filmDetailsShowAndAVideoPlays() {
		FragmentTabsPager activity = openVideo();
		tap(activity, R.id.genres_list, THRILLER, "vod_list");
		waitFor(() -> activity.findViewById(R.id.movies_list) != null && films(activity).size() == 4);
		// The thriller films come in the server's order.
		assertEquals(List.of(30, 22, 14, 6), ids(activity));
		// List position 3 shows film index 2, id 14, with its kinopoisk rating appended to the
		// name.
		assertEquals("The Red Mirror (KP 7.200)", row(list(activity, R.id.movies_list), 3, R.id.movies_item_name));
		Vod_Item film = films(activity).get(2);
		ListView movies = list(activity, R.id.movies_list);
		ImageView rowPoster = (ImageView) movies.getAdapter().getView(3, null, movies).findViewById(R.id.movies_item_poster);
		waitFor(() -> rowPoster.getDrawable() != null); // from the stand-in

		// Tapping that row sends vod_info with id 14.
		tap(activity, R.id.movies_list, 3, "vod_info");
		waitFor(() -> activity.findViewById(R.id.movie_info_title) != null);
		assertEquals("14", server.lastParams("vod_info").get("id"));
		// Each detail view must show the film's own field or the text from the info reply.
		Map.of(R.id.movie_info_title, film.getName(), R.id.country, film.getCountry(), R.id.year, film.getYear(),
				R.id.genre, "Thriller", R.id.director, "Lena Frost", R.id.actors, "Tom Reyes, Anna Berg",
				R.id.scenario, "Lena Frost", R.id.IMDB, "" /* 0.000 is hidden */, R.id.kinopoisk, "7.200")
				.forEach((id, value) -> assertEquals(value, text(activity, id)));
		TextView description = (TextView) activity.findViewById(R.id.movie_info_description);
		assertEquals(film.getDescription(), description.getText().toString());
		MyLeadingMarginSpan2[] spans = ((Spanned) description.getText()).getSpans(0, 1, MyLeadingMarginSpan2.class);
		ImageView poster = (ImageView) activity.findViewById(R.id.poster);
		// The description flows beside the poster: its first lines are indented by more than it is wide.
		assertTrue(spans[0].getLeadingMarginLineCount() > 1);
		assertTrue(spans[0].getLeadingMargin(true) > poster.getLayoutParams().width);
		waitFor(() -> poster.getDrawable() != null);

		// The three series rows show the dvd, hd and full_hd badges in that order, with a divider
		// under every row but the last.
		LinearLayout series = (LinearLayout) activity.findViewById(R.id.series);
		assertEquals(3, series.getChildCount());
		int[] badges = { R.drawable.dvd, R.drawable.hd, R.drawable.full_hd };
		for (int i = 0; i < 3; i++) {
			View v = series.getChildAt(i);
			assertEquals(badges[i], shadowOf(((ImageView) v.findViewById(R.id.serie_type)).getBackground())
					.getCreatedFromResId());
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, v.findViewById(R.id.divider).getVisibility());
		}
		assertEquals("Red Mirror (HD)", text(series.getChildAt(1), R.id.serie_type_name));

		// Clicking a series asks vod_geturl for its file id, 142 for the second row, and starts
		// PlayerActivity with the returned URL, the film name as info and vod set.
		series.getChildAt(1).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("142", server.lastParams("vod_geturl").get("fileid"));
		assertEquals(PlayerActivity.class.getName(), started[0].getComponent().getClassName());
		Bundle channel = started[0].getBundleExtra("channel");
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stream/vod/142.mp4", channel.getString("path"));
		assertEquals("The Red Mirror", channel.getString("info"));
		assertTrue(channel.getBoolean("vod"));

		activity.getSharedPreferences("GudzonTV", 0).edit().putInt("playerChosen", 1).commit();
		series.getChildAt(2).performClick();
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stream/vod/143.mp4",
				started[0].getDataString());
		assertEquals("video/*", started[0].getType());
		assertEquals("The Red Mirror", started[0].getStringExtra("title"));
	}

	@Test
	public void protectedFilmAsksForTheCodeAndAWrongOneIsForgotten() {
		FragmentTabsPager activity = openVideo();
		tap(activity, R.id.genres_list, EROTICA, "vod_list");
		waitFor(() -> activity.findViewById(R.id.movies_list) != null && films(activity).size() == 4);
		// The protected genre's films in server order; the first of them needs a code.
		assertEquals(List.of(32, 24, 16, 8), ids(activity));

		int infos = server.count("vod_info");
		// The wrong code is sent as protect_code and refused with a toast. It is not stored, and
		// no details open.
		AlertDialog first = enterCode(activity, "1111");
		waitFor(() -> server.count("vod_info") > infos);
		waitFor(() -> "Требуется код доступа".equals(latestToast()));
		assertEquals("1111", server.lastParams("vod_info").get("protect_code"));
		assertEquals("", ApplicationConfiguration.getInstance().getProtectedPassword());
		assertNull(activity.findViewById(R.id.movie_info_title));

		// A new dialog comes for the second try, and the correct code opens the film's details.
		assertNotEquals(first, enterCode(activity, "0000"));
		waitFor(() -> activity.findViewById(R.id.movie_info_title) != null);
		assertEquals("The Red River", text(activity, R.id.movie_info_title));

		activity.onBackPressed(); // a stored code goes with the next protected film, unasked
		waitFor(() -> activity.findViewById(R.id.movies_list) != null);
		tap(activity, R.id.movies_list, 2, "vod_info"); // sent at once, without a dialog
		waitFor(() -> activity.findViewById(R.id.movie_info_title) != null);
		// The request carries only id and protect_code besides sid.
		assertEquals(Map.of("id", "24", "protect_code", "0000"), withoutSid("vod_info"));
	}

	/**
	 * Taps list position 1, the first film, and waits for a dialog newer than the one that was
	 * latest before the tap, so an older closed dialog is never used. It then types the code and
	 * presses ch_remember.
	 */
	private static AlertDialog enterCode(FragmentTabsPager activity, String code) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		list(activity, R.id.movies_list).performItemClick(null, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ch_password)).setText(code);
		dialog.findViewById(R.id.ch_remember).performClick();
		return dialog;
	}

	@Test
	public void vodManageTaskHidesAndShowsTheProtectedCategory() {
		FragmentTabsPager activity = openTabs();
		try {
			// The task's answer as the test reads it: element 0 is the TempMessage reply and
			// element 1 the error text, which is empty on success.
			Object[] answer = manage(activity, false, "0000");
			assertEquals("", answer[1]);
			assertEquals("Защищённые фильмы скрыты", ((TempMessage) answer[0]).getMessage().getText());
			assertEquals(Map.of("cmd", "set_user_rates", "porn", "hide", "protect_code", "0000"),
					withoutSid("vod_manage"));

			answer = manage(activity, true, "1234");
			// A wrong code gives error code 17 along with its message text.
			assertEquals(17, ((TempMessage) answer[0]).getError().getCode());
			assertEquals("Неверный код доступа", answer[1]);
		} finally {
			// Shows the category again with the correct code, whatever failed above.
			Object[] answer = manage(activity, true, "0000");
			assertEquals("Защищённые фильмы показаны", ((TempMessage) answer[0]).getMessage().getText());
			assertEquals("pass", server.lastParams("vod_manage").get("porn"));
		}
	}
}
