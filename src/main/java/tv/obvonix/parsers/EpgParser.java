/*
 * Parses a single programme-guide reply into an Epg entity. prepareData reads the top-level
 * object, passes the epg array to readEpgItems, which calls readEpgItem for each programme object,
 * and reads errors through the inherited readError. Unknown keys are skipped at both levels, and
 * doParse closes the reader.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import tv.obvonix.entities.Epg;
import tv.obvonix.entities.EpgItem;

public class EpgParser extends DefaultParser {

	/**
	 * Returns null on any parse or close failure. The reader is closed either way.
	 */
	public static Epg doParse(JsonReader reader) {
		Epg result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	private static Epg prepareData(JsonReader reader) throws Exception {
		ArrayList<EpgItem> epg = null;
		tv.obvonix.entities.Error error = null;
		// -1 remains if no messages key is present; without an epg key the list stays null.
		long messages = -1L;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("epg")) {
				epg = readEpgItems(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals(MESSAGES)) {
				messages = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		Epg result = new Epg();
		result.setEpg(epg);
		result.setError(error);
		result.setMessagesAmount(messages);
		return result;
	}// prepareData

	/**
	 * A missing ut_start gives 0, and a missing progname or t_start gives null. A ut_start that is
	 * not a number makes nextLong throw, so doParse returns null.
	 */
	private static EpgItem readEpgItem(JsonReader reader) throws Exception {
		long ut_start = 0;
		String progname = null;
		String t_start = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals("ut_start")) {
				ut_start = reader.nextLong();
			} else if (curName.equals("progname")) {
				progname = reader.nextString();
			} else if (curName.equals("t_start")) {
				t_start = reader.nextString();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		EpgItem result = new EpgItem();
		result.setProgname(progname);
		result.setT_start(t_start);
		result.setUt_start(ut_start);
		return result;
	}// readEpgItem

	/**
	 * An empty array yields an empty list; any non-object element throws and fails the parse.
	 */
	private static ArrayList<EpgItem> readEpgItems(JsonReader reader)
			throws Exception {
		ArrayList<EpgItem> result = new ArrayList<EpgItem>();
		reader.beginArray();
		while (reader.hasNext()) {
			result.add(readEpgItem(reader));
		}
		reader.endArray();
		return result;
	}// readEpgItems
}
