/*
 * Same shape as ServerInfo: a descr and an ip string with plain accessors.
 */
package tv.obvonix.entities.login;

public class StreamServerItem {

	private String descr;
	private String ip;

	public String getDescr() {
		return descr;
	}

	public String getIp() {
		return ip;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
