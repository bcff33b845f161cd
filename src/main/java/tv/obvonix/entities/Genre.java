/*
 * A serializable video genre record: an int id and a display name, each filled through its setter
 * and read back through its getter.
 */
package tv.obvonix.entities;

import java.io.Serializable;

/**
 * A video genre.
 */
public class Genre implements Serializable {

	private static final long serialVersionUID = -3026239342489546536L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
