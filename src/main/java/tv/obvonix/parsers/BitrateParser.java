/*
 * Turns one JSON reply object into a Bitrate entity. doParse drives prepareData, which walks the
 * top-level keys. prepareData hands a settings object to readSettings, whose list array goes to
 * readList, and reads an error object through the inherited readError. Unknown keys are skipped,
 * so extra fields do not stop the parse, and a repeated key keeps the last value read.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.login.Bitrate;
import tv.obvonix.entities.login.Temp;

public class BitrateParser extends DefaultParser {

	/**
	 * Any exception, from parsing or from close, yields null, so callers cannot tell a malformed
	 * reply from a read failure. The reader is closed either way.
	 */
	public static Bitrate doParse(JsonReader reader) {
		Bitrate result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	private static Bitrate prepareData(JsonReader reader) throws Exception {
		Temp settings = null;
		tv.obvonix.entities.Error error = null;
		// -1 remains when the reply has no messages key, since only a count read from the reply
		// replaces it.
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
		Bitrate result = new Bitrate();
		result.setSettings(settings);
		result.setError(error);
		result.setMessagesAmount(messages);
		return result;
	}// prepareData

	/**
	 * Collects a string array into a String[]. An empty array gives a zero-length array, while a
	 * missing list key leaves the caller's null.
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
