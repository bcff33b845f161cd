/*
 * Parses a login reply into a Login entity holding the session id, its name, a nested Settings
 * tree and an error. prepareData reads the top-level object and hands settings to readSettings,
 * which sends each of its five known sub-objects to its own reader. timeshift, timezone,
 * http_caching and bitrate each build a Temp of name, value and string list, while stream_server
 * builds a TempAlt whose list holds ServerInfo objects. doParse closes the reader and returns null
 * on any failure, and unknown keys are skipped at every level.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.obvonix.entities.login.Bitrate;
import tv.obvonix.entities.login.HttpCaching;
import tv.obvonix.entities.login.Login;
import tv.obvonix.entities.login.ServerInfo;
import tv.obvonix.entities.login.Settings;
import tv.obvonix.entities.login.StreamServer;
import tv.obvonix.entities.login.Temp;
import tv.obvonix.entities.login.TempAlt;
import tv.obvonix.entities.login.TimeZone;
import tv.obvonix.entities.login.Timeshift;

public class LoginParser extends DefaultParser {

	/**
	 * Returns null on any parse or close failure. The reader is closed either way.
	 */
	public static Login doParse(JsonReader reader) {
		Login result = null;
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
	 * No messages variable is kept: the count is read only to move the reader past it, and the
	 * Login result never gets a messages amount.
	 */
	private static Login prepareData(JsonReader reader) throws Exception {
		String sid = null;
		String sid_name = null;
		Settings settings = null;
		tv.obvonix.entities.Error error = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("sid")) {
				sid = reader.nextString();
			} else if (name.equals("sid_name")) {
				sid_name = reader.nextString();
			} else if (name.equals("settings")) {
				settings = readSettings(reader);
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals(MESSAGES)) {
				// nextInt throws when the value is not a number or does not fit in an int, and
				// that fails the whole login parse, so doParse returns null.
				reader.nextInt();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		Login result = new Login();
		result.setSid_name(sid_name);
		result.setSid(sid);
		// Called unconditionally through the static Login.setSidInfo, so every parse that reaches
		// here passes sid_name and sid along, including an error reply where both are null.
		Login.setSidInfo(sid_name, sid);
		result.setSettings(settings);
		result.setError(error);
		return result;
	}// prepareData

	/**
	 * Reads a bitrate settings object into a Temp of name, value and string list, wrapped in a
	 * Bitrate whose error and messages amount stay unset.
	 */
	private static Bitrate readBitrate(JsonReader reader) throws Exception {

		Temp temp = null;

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

		temp = new Temp();
		temp.setList(list);
		temp.setName(name);
		temp.setValue(value);

		Bitrate obj = new Bitrate();
		obj.setSettings(temp);

		return obj;

	}// readBitrate

	/**
	 * Same shape as readBitrate, but wraps the Temp in an HttpCaching.
	 */
	private static HttpCaching readHttpCaching(JsonReader reader)
			throws Exception {

		Temp temp = null;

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

		temp = new Temp();
		temp.setList(list);
		temp.setName(name);
		temp.setValue(value);

		HttpCaching obj = new HttpCaching();
		obj.setSettings(temp);

		return obj;
	}// readHttpCaching

	/**
	 * Gathers a string array into a String[]. An empty array gives a zero-length array, and an
	 * element that is neither a string nor a number makes nextString throw.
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
	 * A missing ip or descr stays null; other keys are skipped.
	 */
	private static ServerInfo readServerInfo(JsonReader reader)
			throws IOException {
		String ip = null;
		String descr = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals("ip")) {
				ip = reader.nextString();
			} else if (curName.equals("descr")) {
				descr = reader.nextString();
			} else {
				reader.skipValue();
			}
		}// while

		reader.endObject();

		ServerInfo result = new ServerInfo();
		result.setIp(ip);
		result.setDescr(descr);
		return result;

	}// readServerInfo

	/**
	 * Element order follows the reply; an empty array gives a zero-length array.
	 */
	private static ServerInfo[] readServerInfoList(JsonReader reader)
			throws IOException {
		List<ServerInfo> list = new ArrayList<ServerInfo>();

		reader.beginArray();

		while (reader.hasNext()) {
			list.add(readServerInfo(reader));
		}

		reader.endArray();

		return list.toArray(new ServerInfo[list.size()]);
	}// readServerInfoList

	/**
	 * Each of the five sub-objects is optional, and a missing key leaves its setter called with
	 * null. Each present one must be an object, or the reader throws.
	 */
	private static Settings readSettings(JsonReader reader) throws Exception {

		Timeshift timeshift = null;
		TimeZone timezone = null;
		HttpCaching http_caching = null;
		StreamServer stream_server = null;
		Bitrate bitrate = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals("timeshift")) {
				timeshift = readTimeshift(reader);
			} else if (curName.equals("timezone")) {
				timezone = readTimeZone(reader);
			} else if (curName.equals("http_caching")) {
				http_caching = readHttpCaching(reader);
			} else if (curName.equals("stream_server")) {
				stream_server = readStreamServer(reader);
			} else if (curName.equals("bitrate")) {
				bitrate = readBitrate(reader);
			} else {
				reader.skipValue();
			}
		}// while

		reader.endObject();

		Settings settings = new Settings();
		settings.setTimeshift(timeshift);
		settings.setTimezone(timezone);
		settings.setHttp_caching(http_caching);
		settings.setStream_server(stream_server);
		settings.setBitrate(bitrate);

		return settings;
	}// readSettings

	/**
	 * Unlike the other sub-readers, the list here is an array of server objects read by
	 * readServerInfoList, so the result wraps a TempAlt rather than a Temp.
	 */
	private static StreamServer readStreamServer(JsonReader reader)
			throws Exception {
		TempAlt temp = null;

		String name = null, value = null;
		ServerInfo[] list = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String curName = reader.nextName();
			if (curName.equals("name")) {
				name = reader.nextString();
			} else if (curName.equals("value")) {
				value = reader.nextString();
			} else if (curName.equals("list")) {
				list = readServerInfoList(reader);
			} else {
				reader.skipValue();
			}
		}// while

		reader.endObject();

		temp = new TempAlt();
		temp.setList(list);
		temp.setName(name);
		temp.setValue(value);

		StreamServer streamServer = new StreamServer();
		streamServer.setSettings(temp);
		return streamServer;
	}// readStreamServer

	/**
	 * Builds a Timeshift around a Temp of name, value and string list; missing keys stay null.
	 */
	private static Timeshift readTimeshift(JsonReader reader) throws Exception {

		Temp temp = null;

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

		temp = new Temp();
		temp.setList(list);
		temp.setName(name);
		temp.setValue(value);

		Timeshift obj = new Timeshift();
		obj.setSettings(temp);

		return obj;
	}// readTimeshift

	/**
	 * Same as readTimeshift, but wraps the Temp in a TimeZone.
	 */
	private static TimeZone readTimeZone(JsonReader reader) throws Exception {
		Temp temp = null;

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

		temp = new Temp();
		temp.setList(list);
		temp.setName(name);
		temp.setValue(value);
		TimeZone obj = new TimeZone();
		obj.setSettings(temp);

		return obj;

	}// readTimeZone
}
