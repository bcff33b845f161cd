/*
 * Turns a paged VOD listing response into a Vod. prepareData reads the page header (type, total,
 * count, page), an optional error and the messages count. It passes the "rows" array to readRows,
 * which builds one Vod_Item per element through readVodItem. Keys not recognised at either level
 * are skipped. doParse turns any read failure into a null result.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.Vod;
import tv.obvonix.entities.Vod_Item;

public class VodParser extends DefaultParser {

	/**
	 * A single malformed row fails the whole parse, so no rows at all are returned for that
	 * response.
	 */
	public static Vod doParse(JsonReader reader){
		Vod result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e){
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	private static Vod prepareData(JsonReader reader) throws Exception {
		final String FIELD_NAME_TYPE = "type";
		final String FIELD_NAME_TOTAL = "total";
		final String FIELD_NAME_COUNT = "count";
		final String FIELD_NAME_PAGE = "page";
		final String FIELD_NAME_ROWS = "rows";
		String type = null;
		// These stay 0 when absent. nextInt accepts a quoted integer such as "12", but throws on
		// 1.5, which fails the parse.
		int total = 0;
		int count = 0;
		int page = 0;
		// Null when "rows" is missing, while "rows": [] gives an empty list.
		// MySQLiteOpenHelper.addVods iterates getRows() and needs a non-null list.
		List<Vod_Item> rows = null;
		tv.obvonix.entities.Error error = null;
		// -1 stands for a response without a "messages" key.
		long messages = -1;

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(FIELD_NAME_TYPE)) {
				type = reader.nextString();
			} else if (name.equals(FIELD_NAME_TOTAL)) {
				total = reader.nextInt();
			} else if (name.equals(FIELD_NAME_COUNT)) {
				count = reader.nextInt();
			} else if (name.equals(FIELD_NAME_PAGE)) {
				page = reader.nextInt();
			} else if (name.equals(FIELD_NAME_ROWS)) {
				rows = readRows(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			}  else if (name.equals("messages")) {
				messages = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		Vod results = new Vod();
		results.setCount(count);
		results.setError(error);
		results.setPage(page);
		results.setRows(rows);
		results.setTotal(total);
		results.setType(type);
		results.setMessagesAmount(messages);
		return results;
	}

	private static List<Vod_Item> readRows(JsonReader reader) throws Exception {
		List<Vod_Item> rows = new ArrayList<Vod_Item>();

		reader.beginArray();
		while (reader.hasNext()) {
			// Every array element must be an object; otherwise beginObject in readVodItem throws.
			rows.add(readVodItem(reader));
		}
		reader.endArray();
		return rows;
	}

	private static Vod_Item readVodItem(JsonReader reader)
			throws Exception {
		final String FIELD_NAME_POSTER = "poster";
		final String FIELD_NAME_NAME_ORIG = "name_orig";
		final String FIELD_NAME_NAME = "name";
		final String FIELD_NAME_YEAR = "year";
		final String FIELD_NAME_ID = "id";
		final String FIELD_NAME_DESCRIPTION = "description";
		final String FIELD_NAME_COUNTRY = "country";
		final String FIELD_NAME_DATE_UPDATE = "dt_modify";
		final String FIELD_NAME_GENRE = "genre_str";
		final String FIELD_NAME_RATE_MPAA = "rate_mpaa";
		final String FIELD_NAME_RATE_IMDB = "rate_imdb";
		final String FIELD_NAME_RATE_KINOPOISK = "rate_kinopoisk";
		final String FIELD_NAME_PASSWORD_PROTECT = "pass_protect";
		// An item without an "id" key keeps id 0.
		int id = 0;
		String curname = null;
		String name_orig = null;
		String description = null;
		String poster = null;
		// The year is kept as text here. MySQLiteOpenHelper.addVods converts it with tryParse and
		// stores 0 when it is not a plain integer.
		String year = null;
		String rate_imdb = null;
		String rate_kinopoisk = null;
		String rate_mpaa = null;
		String country = null;
		String genre_str = null;
		String dt_modify = null;
		// Defaults to false when "pass_protect" is absent.
		Boolean passwordProtected = false;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(FIELD_NAME_ID)) {
				id = reader.nextInt();
			} else if (name.equals(FIELD_NAME_NAME)) {
				// nextString throws on a JSON null, so a null text field in any row aborts the
				// whole response.
				curname = reader.nextString();
			} else if (name.equals(FIELD_NAME_NAME_ORIG)) {
				name_orig = reader.nextString();
			} else if (name.equals(FIELD_NAME_DESCRIPTION)) {
				description = reader.nextString();
			} else if (name.equals(FIELD_NAME_POSTER)) {
				poster = reader.nextString();
			} else if (name.equals(FIELD_NAME_YEAR)) {
				year = reader.nextString();
			} else if (name.equals(FIELD_NAME_RATE_IMDB)) {
				rate_imdb = reader.nextString();
			} else if (name.equals(FIELD_NAME_RATE_KINOPOISK)) {
				rate_kinopoisk = reader.nextString();
			} else if (name.equals(FIELD_NAME_RATE_MPAA)) {
				rate_mpaa = reader.nextString();
			} else if (name.equals(FIELD_NAME_COUNTRY)) {
				country = reader.nextString();
			} else if (name.equals(FIELD_NAME_GENRE)) {
				genre_str = reader.nextString();
			} else if (name.equals(FIELD_NAME_DATE_UPDATE)) {
				dt_modify = reader.nextString();
			} else if (name.equals(FIELD_NAME_PASSWORD_PROTECT)) {
				// Any nonzero integer counts as protected: 2 gives true and 0 gives false. A JSON
				// true or false makes nextInt throw.
				passwordProtected = (reader.nextInt() != 0);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		Vod_Item results = new Vod_Item();
		results.setId(id);
		results.setName(curname);
		results.setName_orig(name_orig);
		results.setPoster(poster);
		results.setDescription(description);
		results.setCountry(country);
		results.setDt_modify(dt_modify);
		results.setGenre_str(genre_str);
		results.setRate_imdb(rate_imdb);
		results.setYear(year);
		results.setRate_mpaa(rate_mpaa);
		results.setRate_kinopoisk(rate_kinopoisk);
		results.setPasswordProtected(passwordProtected);
		
		return results;
	}
}
