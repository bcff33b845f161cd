/*
 * Plain holder for a descr and an ip string, with no base class and no logic.
 */
package tv.obvonix.entities.login;

public class ServerInfo {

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
