/*
 * Adds a Count and a list of PromotionMessage to BaseEntity. setCount feeds the new amount into
 * the inherited messages amount: a Count with newAmount 3 makes getMessagesAmount return 3, while
 * a null Count leaves it unchanged.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagesEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -4967143062577335201L;
	private Count count;
	private ArrayList<PromotionMessage> messages;

	public Count getCount() {
		return count;
	}

	public ArrayList<PromotionMessage> getMessages() {
		return messages;
	}

	public void setCount(Count count) {
		this.count = count;
		if (count != null) {
			this.setMessagesAmount(count.getNewAmount());
		}
	}

	public void setMessages(ArrayList<PromotionMessage> messages) {
		this.messages = messages;
	}
}
