/*
 * Pairs a Message with an Error; the overridden error accessors use this class's own field, so
 * BaseEntity's private error stays null.
 */
package tv.obvonix.entities;

public class TempMessage extends BaseEntity {
	
	private Message message;
	
	private Error error;
	
	public Message getMessage() {
		return message;
	}
	@Override
	public Error getError() {
		return error;
	}
	public void setMessage(Message message) {
		this.message = message;
	}
	@Override
	public void setError(Error error) {
		this.error = error;
	}
		

}
