/*
 * Extends BaseEntity with a url, an adUrl, a progName and the longs start, prev and next; every
 * accessor passes its value straight through except getAdUrl.
 */
package tv.obvonix.entities.login;

import tv.obvonix.entities.BaseEntity;

public class ChannelUrl extends BaseEntity {

	private String adUrl;
	private long next;
	private long prev;
	private String progName;
	private long start;
	private String url;

	public String getAdUrl() {
		// A null adUrl is replaced by an empty string and kept, so this getter never returns null,
		// even after setAdUrl(null).
		if (adUrl == null)
			adUrl = "";
		return adUrl;
	}

	public long getNext() {
		return next;
	}

	public long getPrev() {
		return prev;
	}

	public String getProgName() {
		return progName;
	}

	public long getStart() {
		return start;
	}

	public String getUrl() {
		return url;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public void setNext(long next) {
		this.next = next;
	}

	public void setPrev(long prev) {
		this.prev = prev;
	}

	public void setProgName(String progName) {
		this.progName = progName;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
