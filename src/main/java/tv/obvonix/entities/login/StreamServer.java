/*
 * Extends BaseEntity like its sibling entries but wraps a TempAlt instead of a Temp.
 */
package tv.obvonix.entities.login;

import tv.obvonix.entities.BaseEntity;

public class StreamServer extends BaseEntity {

	private TempAlt settings;

	public TempAlt getSettings() {
		return settings;
	}

	public void setSettings(TempAlt settings) {
		this.settings = settings;
	}

}
