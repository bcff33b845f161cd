/*
 * Reads a time-shift settings response from a Gson JsonReader into a Timeshift. doParse calls
 * prepareData, which walks the top-level keys: "settings" goes to readSettings, and the "list"
 * array inside it goes to readList. "error" goes to the inherited readError, and any other key is
 * skipped. Any read exception gives null instead of a half-filled object.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.login.Temp;
import tv.obvonix.entities.login.Timeshift;

public class TimeShiftParser extends DefaultParser {

	/**
	 * Closes the reader on both paths, so the caller must not read from it afterwards; a null
	 * result means the whole response was rejected.
	 */
	public static Timeshift doParse(JsonReader reader){
		Timeshift result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e){
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	private static Timeshift prepareData(JsonReader reader) throws Exception {
		Temp settings = null;
		tv.obvonix.entities.Error error = null;
		// Stays -1 when the response has no "messages" key, which lets callers tell an absent
		// count from a real 0.
		long messages = -1;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("settings")) {
				settings = readSettings(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals("messages")) {
				messages = reader.nextLong();
			} else {
				// skipValue consumes a whole value, nested objects and arrays included, so the
				// loop resumes at the next key.
				reader.skipValue();
			}
		}
		reader.endObject();
		Timeshift tz = new Timeshift();
		tz.setSettings(settings);
		tz.setError(error);
		tz.setMessagesAmount(messages);
		return tz;
	}

	private static String[] readList(JsonReader reader) throws Exception {
		List<String> result = new ArrayList<String>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			 // nextString also returns a number token as text, but a JSON null or a nested value
			 // throws and turns the whole parse into null.
			 result.add(reader.nextString());
		}
		reader.endArray();
		return result.toArray(new String[result.size()]);
	}

	private static Temp readSettings(JsonReader reader) throws Exception {
		String FIELD_NAME_LIST_NAME = "name";
		String FIELD_NAME_LIST_VALUE = "value";
		String FIELD_NAME_LIST = "list";

		String curname = null;
		String value = null;
		// Stays null if "list" is absent; "list": [] instead gives a zero-length array.
		String[] list = null;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(FIELD_NAME_LIST_NAME)) {
				curname = reader.nextString();
			} else if (name.equals(FIELD_NAME_LIST_VALUE)) {
				value = reader.nextString();
			} else if (name.equals(FIELD_NAME_LIST)) {
				list = readList(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		Temp settings = new Temp();
		settings.setList(list);
		settings.setName(curname);
		settings.setValue(value);
		
		return settings;
	}
}
