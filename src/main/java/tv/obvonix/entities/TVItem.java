package tv.obvonix.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of channel_list: the channel groups in the server's order.
 */
public class TVItem extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -651203574895259915L;

	private List<Group> groups;

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

}
