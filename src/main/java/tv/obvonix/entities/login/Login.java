/*
 * Serves both as the parsed login result (error, settings, sid, sid_name) and as static helpers
 * over the private SharedPreferences file named by APP, which holds credentials and sid info.
 * getNameAndPassword builds request parameters from stored credentials, fixed fields and login.*
 * system properties. A successful result is published through setLogin and setLogged as static
 * state, read back via getInstance and isLogged. Each preference helper needs
 * ApplicationConfiguration to hold a context.
 */
package tv.obvonix.entities.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.BaseEntity;
import tv.obvonix.entities.Error;

public class Login extends BaseEntity {

	/**
	 * Sent as the value of both device and settings in getNameAndPassword.
	 */
	private static final String ALL = "all";
	/**
	 * Preferences file name; BaseFragment.APP has the same value, so fragments read this same
	 * file.
	 */
	public static final String APP = "GudzonTV";
	private static final String DEVICE = "device";
	/**
	 * Shared, last published login result; null until setLogin runs, and left in place by logout.
	 */
	private static Login login;

	private static boolean logged;
	private static final String PASSWORD_KEY = "pass";

	private static final String SETTINGS = "settings";
	private static final String SOFTID = "softid";
	private static final String USERNAME_KEY = "login";

	public static Login getInstance() {
		return login;
	}

	public static String getLoginName() {
		SharedPreferences sp = ApplicationConfiguration.getInstance()
				.getContext().getSharedPreferences(APP, Context.MODE_PRIVATE);
		return sp.getString(USERNAME_KEY, "");
	}

	public static Map<String, String> getNameAndPassword() {

		Map<String, String> res = new HashMap<String, String>();

		SharedPreferences sp = ApplicationConfiguration.getInstance()
				.getContext().getSharedPreferences(APP, Context.MODE_PRIVATE);
		if (sp != null) {
			res.put(USERNAME_KEY, sp.getString(USERNAME_KEY, ""));
			res.put(PASSWORD_KEY, sp.getString(PASSWORD_KEY, ""));
		}
		// The fixed fields are written before the override loop, so a system property such as
		// login.device=tv replaces device=all in the result.
		res.put(DEVICE, ALL);
		res.put(SOFTID, "android_app");
		res.put(SETTINGS, ALL);

		// system properties prefixed with "login." override the stored values
		Properties properties = System.getProperties();
		Set<String> keySet = properties.stringPropertyNames();
		for (String key : keySet) {
			if (key.startsWith("login.")) {
				// String.replace strips every occurrence of login., not only the prefix:
				// login.pass becomes pass, and login.a.login.b becomes a.b.
				res.put(key.replace("login.", ""), properties.getProperty(key, ""));
			}
		}

		return res;
	}

	public static boolean isLogged() {
		return logged;
	}

	/**
	 * Clears only the flag; the stored instance, saved credentials and sid info all remain.
	 */
	public static void logout() {
		logged = false;
	}

	public static void removeNameAndPassword() {
		SharedPreferences sp = ApplicationConfiguration.getInstance()
				.getContext().getSharedPreferences(APP, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove(USERNAME_KEY);
		edit.remove(PASSWORD_KEY);
		edit.commit();
	}

	public static void setLogged(boolean logged) {
		Login.logged = logged;
	}

	public static void setLogin(Login login) {
		Login.login = login;
	}

	/**
	 * Within one commit the later putString for each key replaces its pending remove, so the net
	 * effect is an overwrite; commit writes synchronously on the calling thread.
	 */
	public static void setNameAndPassword(String name, String password) {
		SharedPreferences sp = ApplicationConfiguration.getInstance()
				.getContext().getSharedPreferences(APP, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove(USERNAME_KEY);
		edit.remove(PASSWORD_KEY);
		edit.putString(USERNAME_KEY, name);
		edit.putString(PASSWORD_KEY, password);
		edit.commit();
	}

	private Error error;
	private Settings settings;
	private String sid;
	private String sid_name;

	public static final String SID = "sid";
	public static final String SID_DATE = "sid_date";
	public static final String SID_NAME = "sid_name";

	@Override
	public Error getError() {
		return error;
	}

	public Settings getSettings() {
		return settings;
	}

	public String getSid() {
		return sid;
	}

	public String getSid_name() {
		return sid_name;
	}

	@Override
	public void setError(Error error) {
		this.error = error;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSid_name(String sid_name) {
		this.sid_name = sid_name;
	}

	/**
	 * Writes empty strings instead of removing the keys, and still stamps sid_date, so getSidInfo
	 * then returns empty sid values with a non-empty date.
	 */
	public static void clearSidInfo() {
		setSidInfo("", "");
	}

	
	/**
	 * The name comes first, then the sid; sid_date is always reset to the current time in
	 * milliseconds, stored as a decimal string.
	 */
	public static void setSidInfo(String sid_name, String sid) {
		SharedPreferences sp = ApplicationConfiguration.getInstance()
				.getContext().getSharedPreferences(APP, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove(SID_NAME);
		edit.remove(SID);
		edit.remove(SID_DATE);
		edit.putString(SID_NAME, sid_name);
		edit.putString(SID, sid);
		edit.putString(SID_DATE, Long.toString(System.currentTimeMillis()));
		edit.commit();
	}
	
	/**
	 * Always returns all three keys, with an empty string for any missing value, so callers test
	 * for empty, not null.
	 */
	public static Map<String, String> getSidInfo() {
		Map<String, String> res = new HashMap<String, String>();
		
		SharedPreferences sp = ApplicationConfiguration.getInstance()
				.getContext().getSharedPreferences(APP, Context.MODE_PRIVATE);
		res.put(SID_NAME, sp.getString(SID_NAME, ""));
		res.put(SID, sp.getString(SID, ""));
		res.put(SID_DATE, sp.getString(SID_DATE, ""));
		
		return res;
	}
}
