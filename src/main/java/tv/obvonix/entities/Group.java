/*
 * A serializable channel group that pairs a name with the channels filed under it; setters fill
 * the id, name and list, and callers read back the name and channels.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel group of the channel list.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = -2875293200062377941L;

	private int id;
	private String name;
	/**
	 * Starts empty, so a group sent without channels yields an empty list, not null.
	 */
	private ArrayList<Channel> channels = new ArrayList<Channel>();

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

}
