/*
 * Wraps one PromotionMessage on top of BaseEntity; setPromotionMessage writes it, getMessage reads
 * it, and it is null until set.
 */
package tv.obvonix.entities;

import java.io.Serializable;

public class PromotionMessageEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 5667736280075762553L;
	private PromotionMessage message;

	public PromotionMessage getMessage() {
		return message;
	}

	public void setPromotionMessage(PromotionMessage message) {
		this.message = message;
	}

}
