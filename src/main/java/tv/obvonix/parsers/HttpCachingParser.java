/*
 * Turns one JSON reply into an HttpCaching entity. doParse calls prepareData, which reads settings
 * through readSettings, that object's list through readList, and errors through the inherited
 * readError, skipping unknown keys. doParse closes the reader and maps any failure to null.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.login.HttpCaching;
import tv.obvonix.entities.login.Temp;

public class HttpCachingParser extends DefaultParser {

	/**
	 * Returns null on any parse or close failure. The reader is closed either way.
	 */
	public static HttpCaching doParse(JsonReader reader) {
		HttpCaching result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	/**
	 * A repeated key keeps the last value read.
	 */
	private static HttpCaching prepareData(JsonReader reader) throws Exception {
		Temp settings = null;
		tv.obvonix.entities.Error error = null;
		// -1 marks a reply without a messages key.
		long messages = -1L;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("settings")) {
				settings = readSettings(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals(MESSAGES)) {
				messages = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		HttpCaching result = new HttpCaching();
		result.setSettings(settings);
		result.setError(error);
		result.setMessagesAmount(messages);
		return result;
	}// prepareData

	/**
	 * Each element must be a string or a number, as nextString requires; an empty array gives a
	 * zero-length array.
	 */
	private static String[] readList(JsonReader reader) throws Exception {
		List<String> list = new ArrayList<String>();

		reader.beginArray();

		while (reader.hasNext()) {
			list.add(reader.nextString());
		}

		reader.endArray();

		return list.toArray(new String[list.size()]);
	}// readList

	/**
	 * Reads name, value and list from one settings object; each missing key leaves its field null.
	 */
	private static Temp readSettings(JsonReader reader) throws Exception {

		String name = null, value = null;
		String[] list = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals("name")) {
				name = reader.nextString();
			} else if (curName.equals("value")) {
				value = reader.nextString();
			} else if (curName.equals("list")) {
				list = readList(reader);
			} else {
				reader.skipValue();
			}
		}// while

		reader.endObject();

		Temp result = new Temp();
		result.setList(list);
		result.setName(name);
		result.setValue(value);
		return result;
	}// readSettings

}
