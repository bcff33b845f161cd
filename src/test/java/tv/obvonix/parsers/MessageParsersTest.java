/*
 * Tests the parsers for a list of messages and for one promotion message, feeding them JSON
 * through Gson's JsonReader. Well-formed input must give entities whose fields hold the values
 * written in it. A field of the wrong type, or input cut off midway, must make doParse return
 * null.
 */
package tv.obvonix.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;

import org.junit.Test;

import tv.obvonix.entities.MessagesEntity;
import tv.obvonix.entities.PromotionMessageEntity;

/** The message calls that no screen makes yet (JOBS 15). */
public class MessageParsersTest {

	/**
	 * Every single quote becomes a double quote, so no value in these literals can hold an
	 * apostrophe.
	 */
	private static JsonReader json(String text) {
		return new JsonReader(new StringReader(text.replace('\'', '"')));
	}

	@Test
	public void messagesListWithCountAndError() {
		// The first message carries an unexpected key, extra; the second has only id and title.
		// The parse must still succeed in both cases.
		MessagesEntity entity = MessagesEntityParser.doParse(json("{'count':{'all':5,'new':2},"
				+ "'messages':[{'id':7,'dt_create':1700000000,'status':'new','type':'promo',"
				+ "'from':'admin','title':'Hello','priority':3,'extra':[1]},"
				+ "{'id':8,'title':'Second'}],'error':{'code':4,'message':'blocked'}}"));
		assertEquals(2, entity.getMessages().size());
		assertEquals(7, entity.getMessages().get(0).getId());
		assertEquals(1700000000L, entity.getMessages().get(0).getDt_create());
		assertEquals("Hello", entity.getMessages().get(0).getTitle());
		assertEquals(3, entity.getMessages().get(0).getPriority());
		assertEquals("Second", entity.getMessages().get(1).getTitle());
		assertEquals(5, entity.getCount().getAllAmount());
		assertEquals(2, entity.getMessagesAmount());
		assertEquals(4, entity.getError().getCode());
		assertEquals("blocked", entity.getError().getMessage());
	}

	@Test
	public void malformedMessagesGiveNull() {
		// A text date where a number is expected, and input ending after the opening bracket, each
		// give null.
		assertNull(MessagesEntityParser.doParse(json("{'messages':[{'id':1,'dt_create':'yesterday'}]}")));
		assertNull(MessagesEntityParser.doParse(json("{'messages':[")));
	}

	@Test
	public void promotionMessageWithBodyAndTextDate() {
		// Here dt_create is text, so it is read through getDt_createStr, and messages is a plain
		// number. With no error object, getError stays null.
		PromotionMessageEntity entity = PromotionMessagesEntityParser.doParse(json("{'messages':3,"
				+ "'message':{'id':9,'dt_create':'2026-12-01 10:00','status':'read','type':'promo',"
				+ "'from':'shop','title':'Sale','priority':1,'body':'<b>-50%</b>'}}"));
		assertEquals(3, entity.getMessagesAmount());
		assertEquals(9, entity.getMessage().getId());
		assertEquals("2026-12-01 10:00", entity.getMessage().getDt_createStr());
		assertEquals("<b>-50%</b>", entity.getMessage().getBody());
		assertNull(entity.getError());
	}

	@Test
	public void malformedPromotionMessageGivesNull() {
		// An id given as text fails the whole parse.
		assertNull(PromotionMessagesEntityParser.doParse(json("{'message':{'id':'x'}}")));
	}
}
