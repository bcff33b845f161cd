/*
 * Parses a response carrying one text message with a numeric code, plus an error, into a
 * TempMessage. prepareData routes "message" to readMessage and "error" to the inherited readError,
 * and skips anything else. doParse returns null if any step throws.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import tv.obvonix.entities.Message;
import tv.obvonix.entities.TempMessage;

public class TempMessageParser extends DefaultParser {
	
	/**
	 * Returns null on any parse failure; the reader is closed either way.
	 */
	public static TempMessage doParse(JsonReader reader) {
		TempMessage tempMessage = null;
		try {
			tempMessage = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			tempMessage = null;
		}
		return tempMessage;
	}
	
	private static TempMessage prepareData(JsonReader reader) throws Exception {
		tv.obvonix.entities.Error error = null;
		Message message = null;
		
		reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("message")) {
					message = readMessage(reader);
				} else if (name.equals("error")) {
					error = readError(reader);
				} else {
					reader.skipValue();
				}
			}			
		reader.endObject();
		
		TempMessage tempMessage = new TempMessage();
		tempMessage.setMessage(message);
		tempMessage.setError(error);
		return tempMessage;
	}

	/**
	 * A missing "code" leaves 0 and a missing "text" leaves null. The code must fit an int, or
	 * nextInt throws and the whole parse returns null.
	 */
	private static Message readMessage(JsonReader reader) throws Exception {
		Message message;
		String text = null;
		int code = 0;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("text")) {
				text = reader.nextString();
			} else if (name.equals("code")) {
				code = reader.nextInt();
			} else {
				reader.skipValue();
			}			
		}
		reader.endObject();
		
		message = new Message();
		message.setCode(code);
		message.setText(text);
		return message;
	}

}
