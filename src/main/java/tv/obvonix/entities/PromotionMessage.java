/*
 * Serializable holder for one user message: its id, creation time, status, type, sender, title,
 * priority and body, each filled through a setter. The creation time has two separate fields
 * because it comes in two forms, and only the field matching the form that arrived is filled, so a
 * reader must check both.
 */
package tv.obvonix.entities;

import java.io.Serializable;

/**
 * A message to the user. dt_create is a number in the messages list and a string in a single message.
 */
public class PromotionMessage implements Serializable {

	private static final long serialVersionUID = -3696924657747961324L;

	private long id;
	/**
	 * Creation time in its numeric form; stays 0 when only the text form was set.
	 */
	private long dt_create;
	/**
	 * Creation time in its text form; stays null when only the numeric form was set.
	 */
	private String dt_createStr;
	private String status;
	private String type;
	private String from;
	private String title;
	private long priority;
	private String body;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDt_create() {
		return dt_create;
	}

	public void setDt_create(long dt_create) {
		this.dt_create = dt_create;
	}

	public String getDt_createStr() {
		return dt_createStr;
	}

	public void setDt_createStr(String dt_createStr) {
		this.dt_createStr = dt_createStr;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
