/*
 * Carries a list of EpgItem on top of BaseEntity's fields; the list is null until setEpg stores
 * one, and it is kept as given.
 */
package tv.obvonix.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Epg extends BaseEntity implements Serializable{
	
	
	private static final long serialVersionUID = -750517713145561982L;
	private ArrayList<EpgItem> epg;

	public ArrayList<EpgItem> getEpg(){
		return epg;
	}
	public void setEpg(ArrayList<EpgItem> epgList){
		this.epg = epgList;
	}
}
