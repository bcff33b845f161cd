/*
 * Base for the reply parsers, holding the JSON key names they match and two helpers: readError
 * turns a nested error object into an Error entity, and closeQuietly releases the reader after a
 * failed parse.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public abstract class DefaultParser {

	/**
	 * Keys are compared with String.equals, so matching is exact and case-sensitive.
	 */
	protected static final String MESSAGE = "message";
	protected static final String MESSAGES = "messages";

	protected static final String DT_CREATE = "dt_create";
	protected static final String TITLE = "title";
	protected static final String BODY = "body";
	protected static final String FROM = "from";
	protected static final String TYPE = "type";
	protected static final String ID = "id";
	protected static final String ALL = "all";
	protected static final String NEW = "new";
	protected static final String PRIORITY = "priority";
	protected static final String STATUS = "status";
	protected static final String COUNT = "count";

	/**
	 * Expects the reader to be positioned at an object. It reads message and code and skips other
	 * keys, so a missing code yields 0 and a missing message yields null.
	 */
	protected static tv.obvonix.entities.Error readError(
			JsonReader reader) throws Exception {
		reader.beginObject();
		String message = null;
		int code = 0;
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(MESSAGE)) {
				message = reader.nextString();
			} else if (name.equals("code")) {
				code = reader.nextInt();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		tv.obvonix.entities.Error result = new tv.obvonix.entities.Error();
		result.setMessage(message);
		result.setCode(code);
		return result;
	}

	/**
	 * Closes the reader, and the stream under it, after a failed parse. A failure to close is
	 * ignored, as the parse has failed already.
	 */
	protected static void closeQuietly(JsonReader reader) {
		try {
			reader.close();
		} catch (IOException e) {
		}
	}

}
