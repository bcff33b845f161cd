/*
 * Reads a channel playback reply into a ChannelUrl: doParse runs prepareData over one JSON object,
 * picking url, ad_url, progname, the start, next and prev numbers, an error object and a messages
 * count, and skipping other keys.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.util.MyLog;

public class ChannelParser extends DefaultParser {

	/**
	 * Unlike the sibling parsers, a failure here is also logged with the exception text before
	 * null is returned; the reader is closed either way.
	 */
	public static ChannelUrl doParse(JsonReader reader) {
		ChannelUrl result = null;
		try {
			result = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			MyLog.e("ChannelParser", e.toString());
		}
		return result;
	}

	private static ChannelUrl prepareData(JsonReader reader) throws Exception {
		String url = null;
		String ad_url = null;
		String progname = null;
		// Absent numeric keys stay 0, including messages, where the other parsers start from -1.
		long start = 0;
		long next = 0;
		long prev = 0;
		tv.obvonix.entities.Error error = null;
		long messages = 0;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("url")) {
				url = reader.nextString();
			} else if (name.equals("ad_url")) {
				ad_url = reader.nextString();
			} else if (name.equals("progname")) {
				progname = reader.nextString();
			} else if (name.equals("start")) {
				start = reader.nextLong();
			} else if (name.equals("next")) {
				next = reader.nextLong();
			} else if (name.equals("prev")) {
				prev = reader.nextLong();
			} else if (name.equals("error")) {
				error = readError(reader);
			} else if (name.equals(MESSAGES)) {
				messages = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}// while
		reader.endObject();
		ChannelUrl result = new ChannelUrl();
		result.setUrl(url);
		result.setAdUrl(ad_url);
		result.setProgName(progname);
		result.setStart(start);
		result.setPrev(prev);
		result.setNext(next);
		result.setError(error);
		result.setMessagesAmount(messages);
		return result;
	}// prepareData
}
