package tv.obvonix.entities;

import java.io.Serializable;

/**
 * Error object of an API response: its code indexes R.array.errors.
 */
public class Error implements Serializable {

	private static final long serialVersionUID = 2671521945691753783L;

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
