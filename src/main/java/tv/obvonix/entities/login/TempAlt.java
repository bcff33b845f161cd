package tv.obvonix.entities.login;

/**
 * Like Temp, for the stream server setting, whose values are ServerInfo entries.
 */
public class TempAlt {

	private ServerInfo[] list;
	private String name;
	private String value;

	public ServerInfo[] getList() {
		return list;
	}

	public void setList(ServerInfo[] list) {
		this.list = list;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
