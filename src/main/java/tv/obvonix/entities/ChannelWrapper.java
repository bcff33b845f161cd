package tv.obvonix.entities;

import java.io.Serializable;

/**
 * hasRecord is stored as an int but read as a boolean.
 */
public class ChannelWrapper implements Serializable{

	private static final long serialVersionUID = 3823139241237472104L;

	//Channel ID 
	private int cid;
	
	private int archiveHours;
	
	/** 0/1 */
	private int hasRecord;
	
	private String name;
	
	private String url;

	/**
	 * @return the cid
	 */
	public int getCid() {
		return cid;
	}

	public int getArchiveHours() {
		return archiveHours;
	}

	/**
	 * @return the hasRecord
	 */
	public boolean getHasRecord() {
		// Only 1 reads as true. 0, 2 or any other value reads as false.
		return hasRecord == 1;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param cid the cid to set
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}
	
	public void setHasRecord(int hasRecord) {
		this.hasRecord = hasRecord;
	}

	public void setArchiveHours(int archiveHours) {
		this.archiveHours = archiveHours;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
}
