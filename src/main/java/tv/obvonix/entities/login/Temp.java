package tv.obvonix.entities.login;

/**
 * Values of one setting: its name, current value and the values it may take.
 */
public class Temp {

	private String[] list;
	private String name;
	private String value;

	public String[] getList() {
		return list;
	}

	public void setList(String[] list) {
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
