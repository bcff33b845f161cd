/*
 * Parses a reply holding several channels' programme guides into an Epg3 entity. prepareData reads
 * the top-level object and passes the epg3 array to readEpg3Items, which calls readEpg3Item for
 * each channel object. Each channel's epg array goes to readEpgItems, which calls readEpg for each
 * programme. Error objects go to the inherited readError, and unknown keys at every level are
 * skipped.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import tv.obvonix.entities.Epg3;
import tv.obvonix.entities.Epg3Item;
import tv.obvonix.entities.EpgItem;

public class Epg3Parser extends DefaultParser {

	/**
	 * Returns null on any parse or close failure. The reader is closed either way.
	 */
	public static Epg3 doParse(JsonReader reader) {
		Epg3 result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	private static Epg3 prepareData(JsonReader reader) throws Exception {
		ArrayList<Epg3Item> epg3 = null;
		tv.obvonix.entities.Error error = null;
		// -1 stays when the reply carries no messages key; a missing epg3 key leaves the list null
		// rather than empty.
		long messages = -1L;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("epg3")) {
				epg3 = readEpg3Items(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals(MESSAGES)) {
				messages = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		Epg3 result = new Epg3();
		result.setEpg3(epg3);
		result.setError(error);
		result.setMessagesAmount(messages);
		return result;
	}// prepareData

	/**
	 * Reads one programme: ut_start as a long, 0 if missing, and progname and t_start as strings,
	 * null if missing.
	 */
	private static EpgItem readEpg(JsonReader reader) throws Exception {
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
	}// readEpg

	/**
	 * Reads one channel entry. A missing id gives 0, and a missing epg key leaves its programme
	 * list null, whereas an empty array gives an empty list.
	 */
	private static Epg3Item readEpg3Item(JsonReader reader) throws Exception {
		int id = 0;
		String name = null;
		ArrayList<EpgItem> epg = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals(ID)) {
				id = reader.nextInt();
			} else if (curName.equals("name")) {
				name = reader.nextString();
			} else if (curName.equals("epg")) {
				epg = readEpgItems(reader);
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		Epg3Item result = new Epg3Item();
		result.setId(id);
		result.setName(name);
		result.setEpg(epg);
		return result;
	}// readEpg3Item

	/**
	 * Each array element must be an object, since readEpg3Item calls beginObject and throws
	 * otherwise, failing the whole parse.
	 */
	private static ArrayList<Epg3Item> readEpg3Items(JsonReader reader)
			throws Exception {
		ArrayList<Epg3Item> result = new ArrayList<Epg3Item>();
		reader.beginArray();
		while (reader.hasNext()) {
			result.add(readEpg3Item(reader));
		}
		reader.endArray();
		return result;
	}// readEpg3Items

	/**
	 * An empty array yields an empty list; a non-object element throws in readEpg.
	 */
	private static ArrayList<EpgItem> readEpgItems(JsonReader reader)
			throws Exception {
		ArrayList<EpgItem> result = new ArrayList<EpgItem>();
		reader.beginArray();
		while (reader.hasNext()) {
			result.add(readEpg(reader));
		}
		reader.endArray();
		return result;
	}// readEpgItems
}
