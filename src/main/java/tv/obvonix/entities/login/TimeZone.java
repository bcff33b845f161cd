/*
 * Extends BaseEntity and wraps one Temp value exposed as settings.
 */
package tv.obvonix.entities.login;

import tv.obvonix.entities.BaseEntity;

public class TimeZone extends BaseEntity {

	private Temp settings;

	public Temp getSettings() {
		return settings;
	}

	public void setSettings(Temp settings) {
		this.settings = settings;
	}

}
