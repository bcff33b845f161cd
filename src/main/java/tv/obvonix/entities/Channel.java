/*
 * Holds one channel's data with plain accessors: an int id and int flags, name and icon strings,
 * and a programme name with long start and end values. It is Serializable with a fixed
 * serialVersionUID, so instances can pass through Java serialization as a whole.
 */
package tv.obvonix.entities;

import java.io.Serializable;

public class Channel implements Serializable{

	private static final long serialVersionUID = 6589568919181529237L;

	private long epg_end;

	private String epg_progname;

	private long epg_start;

	private int have_archive;

	private int archive_hours;

	private int hide;

	private String icon;

	private int id;

	private int is_video;

	private String name;
	
	/**
	 * Kept apart from icon; the two strings are set independently and nothing here derives one
	 * from the other.
	 */
	private String iconUrl;
	
	/**
	 * Defaults to false, so a channel whose flag is never set reads as unprotected. As a Boolean
	 * it can still be set to null, which callers that unbox it must handle.
	 */
	private Boolean passwordProtected = false;

	public long getEpg_end() {
		return epg_end;
	}

	public String getEpg_progname() {
		return epg_progname;
	}

	public long getEpg_start() {
		return epg_start;
	}

	public int getHave_archive() {
		return have_archive;
	}

	public int getArchive_hours(){
		return archive_hours;

	}
	
	public int getHide() {
		return hide;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getIs_video() {
		return is_video;
	}

	public String getName() {
		return name;
	}

	public void setEpg_end(long epg_end) {
		this.epg_end = epg_end;
	}

	public void setEpg_progname(String epg_progname) {
		this.epg_progname = epg_progname;
	}

	public void setEpg_start(long epg_start) {
		this.epg_start = epg_start;
	}

	public void setHave_archive(int have_archive) {
		this.have_archive = have_archive;
	}
	
	public void setArchive_hours(int archive_hours){
		this.archive_hours = archive_hours;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_video(int is_video) {
		this.is_video = is_video;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Boolean getPasswordProtected() {
		return passwordProtected;
	}

	public void setPasswordProtected(Boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}
}
