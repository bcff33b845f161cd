/*
 * Parses a single-message response into a PromotionMessageEntity holding the message, an error and
 * a message amount. prepareData routes "message" to this class's own readMessage and "error" to
 * the inherited readError, reads "messages" as a long, and skips every other key. doParse returns
 * null whenever any step throws.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import tv.obvonix.entities.PromotionMessage;
import tv.obvonix.entities.PromotionMessageEntity;

public class PromotionMessagesEntityParser extends DefaultParser {

	public static PromotionMessageEntity doParse(JsonReader reader) {
		PromotionMessageEntity entity = null;
		try {
			entity = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			entity = null;
		}
		return entity;
	}
	
	private static PromotionMessageEntity prepareData(JsonReader reader) throws Exception {
		PromotionMessage message = null;
		tv.obvonix.entities.Error error = null;
		// Defaults to 0 when "messages" is absent, unlike MovieInfoParser, StreamServerParser and
		// TVItemParser, which default to -1.
		long messagesAmount = 0;
		
		reader.beginObject();
			while (reader.hasNext()) {			
				String name = reader.nextName();
				if (name.equals("message")) {
					message = readMessage(reader);
				} else if (name.equals("error")) {
					error = readError(reader);
				} else if (name.equals("messages")) {
					messagesAmount = reader.nextLong();
				} else {
					reader.skipValue();
				} 
	        }
		reader.endObject();
		
		PromotionMessageEntity entity = new PromotionMessageEntity();
		entity.setError(error);		
		entity.setPromotionMessage(message);
		entity.setMessagesAmount(messagesAmount);
		return entity;
	}

	/**
	 * Unlike MessagesEntityParser, this reads dt_create with nextString and stores it through
	 * setDt_createStr. Gson's nextString also accepts a JSON number and returns its text, so 42
	 * becomes "42". This version also reads "body". None of the keys are null-checked, so a JSON
	 * null on any listed key throws and voids the whole parse.
	 */
	private static PromotionMessage readMessage(JsonReader reader) throws Exception {
		PromotionMessage pm;
		long pmId = 0;
		String pmDt_create = null;
		String pmStatus = null;
		String pmType = null;
		String pmFrom = null;
		String pmTitle = null;
		long pmPriority = 0;
		String pmBody = null;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				pmId = reader.nextLong();
			} else if (name.equals("dt_create")) {
				pmDt_create = reader.nextString();
			} else if (name.equals("status")) {
				pmStatus = reader.nextString();
			} else if (name.equals("type")) {
				pmType = reader.nextString();
			} else if (name.equals("from")) {
				pmFrom = reader.nextString();
			} else if (name.equals("title")) {
				pmTitle = reader.nextString();
			} else if (name.equals("priority")) {
				pmPriority = reader.nextLong();
			} else if (name.equals("body")) {
				pmBody = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		pm = new PromotionMessage();
		pm.setId(pmId);
		pm.setDt_createStr(pmDt_create);
		pm.setStatus(pmStatus);
		pm.setType(pmType);
		pm.setFrom(pmFrom);
		pm.setTitle(pmTitle);
		pm.setPriority(pmPriority);
		pm.setBody(pmBody);
		return pm;
	}
	

}
