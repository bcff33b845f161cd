/*
 * Holds two long counters, all and new, both 0 until set; MessagesEntity.setCount copies the new
 * amount into its inherited messages amount.
 */
package tv.obvonix.entities;

import java.io.Serializable;

public class Count implements Serializable{

	private static final long serialVersionUID = 941209589824639281L;
	private long allAmount;
	private long newAmount;
	
	
	public long getAllAmount() {
		return allAmount;
	}
	public long getNewAmount() {
		return newAmount;
	}
	public void setAllAmount(long allAmount) {
		this.allAmount = allAmount;
	}
	public void setNewAmount(long newAmount) {
		this.newAmount = newAmount;
	}
	
	
}
