/*
 * Tests of the Video tab's underlying rules: the catalogue MySQLiteOpenHelper keeps across
 * updates, and the large-screen layout where genres, films and details stay on screen together.
 * The catalogue test builds Vod replies in memory and reads the stored rows and history back
 * through SQL queries. The layout test drives the tab against the test server and checks the
 * vod_list parameters that each action sends.
 */
package tv.obvonix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;

import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.entities.Vod;
import tv.obvonix.entities.Vod_Item;
import tv.obvonix.service.MySQLiteOpenHelper;

/** The rules under the Video tab's jobs: the stored catalogue, and the two panes of a large screen. */
public class VideoRulesTest extends VideoTestBase {

	/**
	 * Builds a Vod reply with one row per id. Every text field is empty, the name is the prefix
	 * followed by the id, and the year is 1999 except for id 4, which gets the range 1999-2001.
	 */
	private static Vod vod(String name, int... ids) {
		List<Vod_Item> rows = new ArrayList<Vod_Item>();
		for (int id : ids) {
			Vod_Item item = new Vod_Item();
			item.setId(id);
			item.setName(name + id);
			item.setName_orig("");
			item.setCountry("");
			item.setDescription("");
			item.setGenre_str("");
			item.setPoster("");
			item.setRate_imdb("");
			item.setRate_kinopoisk("");
			item.setRate_mpaa("");
			item.setYear(id == 4 ? "1999-2001" : "1999");
			rows.add(item);
		}
		Vod vod = new Vod();
		vod.setRows(rows);
		return vod;
	}

	@Test
	public void storedCatalogueChangesOnlyByNewAndGoneFilms() {
		MySQLiteOpenHelper db = MySQLiteOpenHelper.getInstance();
		// needToUpdateVODs is true for a total of 0 while nothing is stored.
		assertTrue("nothing stored yet", db.needToUpdateVODs(0));
		// addVods returns how many films it added. The second reply has the same ids under other
		// names, so it adds none and writes no vod_stat row.
		assertEquals(3, db.addVods(vod("a", 1, 2, 3)));
		assertEquals("no change, no history row", 0, db.addVods(vod("b", 1, 2, 3)));
		assertEquals(List.of("3|3|0"), query("select amount, added, deleted from vod_stat"));

		// Replacing film 1 with film 4 gives one added and one deleted. Films 2 and 3 keep their
		// "a" names, and film 4's year range 1999-2001 is stored as 0.
		assertEquals(1, db.addVods(vod("c", 2, 3, 4)));
		assertEquals(Set.of(2, 3, 4), db.getVodIds());
		assertEquals("kept rows are not rewritten", List.of("a2|1999", "a3|1999", "c4|0"),
				query("select name, year from vods order by id"));
		assertEquals(List.of("3|3|0", "3|1|1"), query("select amount, added, deleted from vod_stat order by id"));
		// With 3 films stored, needToUpdateVODs is false for 3 and true for 4.
		assertFalse(db.needToUpdateVODs(3));
		assertTrue(db.needToUpdateVODs(4));

		Vod withoutCountry = vod("d", 2, 3, 4, 5);
		withoutCountry.getRows().get(3).setCountry(null); // a field the reply left out
		assertEquals(1, db.addVods(withoutCountry));
		// The left-out country is stored as null, and the new film makes 4 the stored amount.
		assertEquals(List.of("d5|null"), query("select name, country from vods where id = 5"));
		assertFalse(db.needToUpdateVODs(4));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsGenresFilmsAndDetailsSideBySide() {
		FragmentTabsPager activity = openVideo();
		// Tapping row 1 of the genres opens 20 films while the genre list stays on screen.
		tap(activity, R.id.genres_list, 1, "vod_list");
		waitFor(() -> activity.findViewById(R.id.movies_list) != null && films(activity).size() == 20);
		assertNotNull("genres stay", activity.findViewById(R.id.genres_list));

		click(activity, R.id.toggle_new_popular, "vod_list");
		waitFor(() -> films(activity).get(0).getId() != 36);
		// The toggle asks again for page 1, ordered by best.
		assertEquals(Map.of("type", "best", "nums", "20", "page", "1"), withoutSid("vod_list"));

		((EditText) activity.findViewById(R.id.movies_search)).setText("mirror");
		click(activity, R.id.search, "vod_list");
		waitFor(() -> films(activity).size() < 20);
		assertEquals("mirror", server.lastParams("vod_list").get("query"));

		// A pull at the end of the list asks for page 2 of the same search. main_refresh then
		// returns to page 1 and keeps the search as type text.
		pull(activity, R.id.movies_list); // the next page of the search
		waitFor(() -> "2".equals(server.lastParams("vod_list").get("page")));
		click(activity, R.id.main_refresh, "vod_list");
		assertEquals(Map.of("type", "text", "query", "mirror", "nums", "20", "page", "1"), withoutSid("vod_list"));

		// Opening a film shows its details next to the film list, with the title of the first
		// film.
		tap(activity, R.id.movies_list, 1, "vod_info");
		waitFor(() -> activity.findViewById(R.id.movie_info_title) != null);
		assertNotNull("films stay", activity.findViewById(R.id.movies_list));
		assertEquals(films(activity).get(0).getName(), text(activity, R.id.movie_info_title));
	}

}
