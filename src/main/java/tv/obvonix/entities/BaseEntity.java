/*
 * Supplies server time, messages amount and Error to the response subclasses. Because this class
 * is not Serializable, these fields are skipped when a subclass is serialized and come back as 0
 * and null.
 */
package tv.obvonix.entities;

/**
 * Base entity for api responses entities
 */
public abstract class BaseEntity {
	
	private long servertime;
	private long messages;
	private Error error;

	public Error getError() {
		return error;
	}

	
	public long getMessagesAmount() {
		return messages;
	}
	public long getServertime() {
		return servertime;
	}
	public void setError(Error error) {
		this.error = error;
	}
	
	public void setMessagesAmount(long messages) {
		this.messages = messages;
	}
	public void setServertime(long servertime) {
		this.servertime = servertime;
	}
	
}
