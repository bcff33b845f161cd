/*
 * Parses a time-zone settings response into a TimeZone, using the same key handling as the
 * time-shift parser. The "settings" object is read into a Temp carrying a name, a value and a
 * string list. An "error" object goes through readError from DefaultParser, and "messages" becomes
 * the message count. Unknown keys are skipped, so extra server fields do not stop parsing.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.login.Temp;
import tv.obvonix.entities.login.TimeZone;

public class TimeZoneParser extends DefaultParser {

	/**
	 * Any exception while reading yields null rather than a partial TimeZone; the reader is closed
	 * either way.
	 */
	public static TimeZone doParse(JsonReader reader){
		TimeZone result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e){
			closeQuietly(reader);
			result = null;
		}
		return result;
	}

	private static TimeZone prepareData(JsonReader reader) throws Exception {
		Temp settings = null;
		tv.obvonix.entities.Error error = null;
		// The -1 default marks a response without a "messages" key.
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
				reader.skipValue();
			}
		}
		reader.endObject();
		TimeZone tz = new TimeZone();
		tz.setSettings(settings);
		tz.setError(error);
		tz.setMessagesAmount(messages);
		return tz;
	}

	private static String[] readList(JsonReader reader) throws Exception {
		List<String> result = new ArrayList<String>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			 result.add(reader.nextString());
		}
		reader.endArray();
		// An empty JSON array yields a zero-length array here, not null.
		return result.toArray(new String[result.size()]);
	}

	private static Temp readSettings(JsonReader reader) throws Exception {
		String FIELD_NAME_LIST_NAME = "name";
		String FIELD_NAME_LIST_VALUE = "value";
		String FIELD_NAME_LIST = "list";

		String curname = null;
		String value = null;
		// Each of these stays null when its key is missing from the settings object.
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
