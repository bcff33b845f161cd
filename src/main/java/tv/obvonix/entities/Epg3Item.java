/*
 * Groups a list of EpgItem under an int id and a name, as one element of Epg3's list; the list is
 * stored as given and is null until setEpg runs.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Epg3Item implements Serializable{

	private static final long serialVersionUID = 6060538120216302787L;
	
	private int id;

	private String name;

	private ArrayList<EpgItem> epg;

	public ArrayList<EpgItem> getEpg() {
		return epg;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setEpg(ArrayList<EpgItem> epg) {
		this.epg = epg;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
