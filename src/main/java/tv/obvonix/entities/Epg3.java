/*
 * Carries a list of Epg3Item groups, each with its own EpgItem list, on top of BaseEntity's
 * fields; the list is null until setEpg3 runs.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Epg3  extends BaseEntity implements Serializable{

	private static final long serialVersionUID = -8072210671441949551L;
	
	private ArrayList<Epg3Item> epg3;

	public ArrayList<Epg3Item> getEpg3() {
		return epg3;
	}

	public void setEpg3(ArrayList<Epg3Item> epg3) {
		this.epg3 = epg3;
	}

	
}
