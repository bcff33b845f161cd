/*
 * Turns a JSON object into a MessagesEntity holding a list of promotion messages, a count pair and
 * an error, reading Gson's JsonReader token by token. doParse drives prepareData, which routes
 * each top-level key to readPromotionMessages (which loops readMessage), readCount or the
 * inherited readError. Unknown keys go to skipValue so the reader stays aligned on the next name.
 * Any exception during this descent makes the whole result null.
 */
package tv.obvonix.parsers;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import tv.obvonix.entities.Count;
import tv.obvonix.entities.MessagesEntity;
import tv.obvonix.entities.PromotionMessage;

public class MessagesEntityParser extends DefaultParser {

	/**
	 * The reader is closed with close on success and passed to closeQuietly on failure. Every
	 * failure then returns null, so a caller cannot tell a malformed body from an unreadable
	 * stream.
	 */
	public static MessagesEntity doParse(JsonReader reader) {
		MessagesEntity messagesEntity = null;
		try {
			messagesEntity = prepareData(reader);
			reader.close();
		} catch (Exception e) {
			closeQuietly(reader);
			messagesEntity = null;
		}
		return messagesEntity;
	}
	
	/**
	 * Keys missing from the count object leave their amount at 0, so {"all": 5} yields all 5 and
	 * new 0.
	 */
	private static Count readCount(JsonReader reader) throws Exception {
		Count count;
		long allAmount = 0;
		long newAmount = 0;
		
		reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("all")) {
					allAmount = reader.nextLong();
				} else if (name.equals("new")) {
					newAmount = reader.nextLong();
				} else {
					reader.skipValue();
				}
			}		
		reader.endObject();		
		
		count = new Count();
		count.setAllAmount(allAmount);
		count.setNewAmount(newAmount);
		return count;
		
	}

	/**
	 * Fields absent from the response stay null on the entity. If a key repeats, the last value
	 * read wins.
	 */
	private static MessagesEntity prepareData(JsonReader reader) throws Exception {
		ArrayList<PromotionMessage> messages = null;
		Count count = null;
		tv.obvonix.entities.Error error = null;
		
		reader.beginObject();
			while (reader.hasNext()) {			
				String name = reader.nextName();
				if (name.equals("messages")) {
					messages = readPromotionMessages(reader);
				} else if (name.equals("count")) {
					count = readCount(reader);
				} else if (name.equals("error")) {
					error = readError(reader);
				} else {
					reader.skipValue();
				} 
	        }
		reader.endObject();
		
		MessagesEntity entity = new MessagesEntity();
		entity.setCount(count);
		entity.setError(error);
		entity.setMessages(messages);
		return entity;
	}

	/**
	 * Every listed key is read without a null check, so a JSON null for "status" makes nextString
	 * throw and doParse returns null for the whole response. dt_create is taken as a long here.
	 */
	private static PromotionMessage readMessage(JsonReader reader) throws Exception {
		PromotionMessage pm;
		long pmId = 0;
		long pmDt_create = 0;
		String pmStatus = null;
		String pmType = null;
		String pmFrom = null;
		String pmTitle = null;
		long pmPriority = 0;
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				pmId = reader.nextLong();
			} else if (name.equals("dt_create")) {
				pmDt_create = reader.nextLong();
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
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		pm = new PromotionMessage();
		pm.setId(pmId);
		pm.setDt_create(pmDt_create);
		pm.setStatus(pmStatus);
		pm.setType(pmType);
		pm.setFrom(pmFrom);
		pm.setTitle(pmTitle);
		pm.setPriority(pmPriority);
		return pm;
	}

	/**
	 * An empty array yields an empty list, which differs from the null that prepareData keeps when
	 * "messages" is absent.
	 */
	private static ArrayList<PromotionMessage> readPromotionMessages(JsonReader reader) throws Exception {
		ArrayList<PromotionMessage> arrayList = new ArrayList<PromotionMessage>();
		
		reader.beginArray();
			while (reader.hasNext()) {
				arrayList.add(readMessage(reader));
			}
		reader.endArray();
		
		return arrayList;
	}
	

}
