/*
 * Holds one entry of the lists in Epg and Epg3Item: a name, a start as text and a start as a long.
 * Each setter writes only its own field, so nothing keeps the two starts in step.
 */
package tv.obvonix.entities;

import java.io.Serializable;

public class EpgItem implements Serializable{

	private static final long serialVersionUID = 2914343207750093409L;
	private String progname;
	private String t_start;
	private long ut_start;
	
	public String getProgname() {
		return progname;
	}
	public String getT_start() {
		return t_start;
	}
	public long getUt_start() {
		return ut_start;
	}
	public void setProgname(String progname) {
		this.progname = progname;
	}
	public void setT_start(String t_start) {
		this.t_start = t_start;
	}
	public void setUt_start(long ut_start) {
		this.ut_start = ut_start;
	}
	
}
