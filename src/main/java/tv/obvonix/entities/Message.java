package tv.obvonix.entities;

import java.io.Serializable;

/**
 * Message object of an API response, as read by TempMessageParser.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = -3720958657989204912L;

	private int code;
	private String text;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
