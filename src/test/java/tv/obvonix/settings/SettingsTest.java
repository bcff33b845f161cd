/*
 * Walks the Settings tab and its nested editor screens against a local server holding a demo
 * account's service-side settings. The tests check what is shown, what each dialog preselects,
 * what is sent and what is kept in preferences. The helpers chain: openSettings selects tab 2,
 * openChangeSettings opens the editor and waits for all five setting rows to be enabled, and
 * dialogOf and choose open a row's dialog and pick an item. The server keeps changes, so tests
 * that alter a service value put it back in finally through restore, which needs the session still
 * open.
 */
package tv.obvonix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.login.Login;
import tv.obvonix.entities.login.Settings;
import tv.obvonix.fragments.ChangeSettingFragment;
import tv.obvonix.fragments.SettingsChannelFragment;
import tv.obvonix.fragments.SettingsFragment;
import tv.obvonix.fragments.SettingsProtectedChannelFragment;
import tv.obvonix.fragments.SettingsProtectedFragment;
import tv.obvonix.service.Connection;
import tv.obvonix.tasks.SetSettingsTask;
import tv.obvonix.util.Utility;

/** The Settings tab through its screens, against the service stand-in (demo account). */
public class SettingsTest extends AppTest {

	/**
	 * These rows stay disabled until their service value arrives, so their enabled state is the
	 * signal that loading has finished.
	 */
	private static final int[] SETTING_ROWS = { R.id.ch_buffer, R.id.ch_server, R.id.ch_disposition,
			R.id.ch_bitrate, R.id.ch_timezone };

	/**
	 * This is set by openSettings, and every helper that reads the pager or preferences needs that
	 * call to have run first.
	 */
	private FragmentTabsPager activity;

	/** Waits until the pager shows the given screen, and returns its view. */
	private View screen(Class<? extends Fragment> type) {
		Fragment[] shown = new Fragment[1];
		// The condition matches only once the pager holds the wanted type and that fragment has a
		// view, so a fragment still being created is not returned.
		waitFor(() -> type.isInstance(shown[0] = activity.getSupportFragmentManager()
				.findFragmentById(R.id.pager)) && shown[0].getView() != null);
		return shown[0].getView();
	}

	private View openSettings() {
		activity = openTabs();
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		return screen(SettingsFragment.class);
	}

	/** Opens the settings editor from the Settings tab, and waits for the five settings to load. */
	private View openChangeSettings(View settings) {
		settings.findViewById(R.id.change_setting).performClick();
		View v = screen(ChangeSettingFragment.class);
		// The loop returns false on the first disabled row, so the wait ends only when all five
		// rows are enabled.
		waitFor(() -> {
			for (int row : SETTING_ROWS)
				if (!v.findViewById(row).isEnabled())
					return false;
			return true;
		});
		return v;
	}

	private View openChannelSettings() {
		openChangeSettings(openSettings()).findViewById(R.id.ch_chann).performClick();
		return screen(SettingsChannelFragment.class);
	}

	private AlertDialog dialogOf(View v, int row) {
		// Keeping the previous dialog makes the wait pass only for a new one, because a dialog
		// from an earlier step may still be the latest and showing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.findViewById(row).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an item of a settings dialog and waits until the service has got all five settings. */
	private static void choose(AlertDialog dialog, int item) {
		int sets = server.count("settings_set");
		shadowOf(dialog).clickOnItem(item);
		// A single pick sends all five settings, so the wait is for the count to grow by exactly
		// 5.
		waitFor(() -> server.count("settings_set") == sets + 5);
	}

	private static int checked(AlertDialog dialog) {
		// This is the checked position in the single-choice list, which is how a dialog marks the
		// current value.
		return dialog.getListView().getCheckedItemPosition();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same file and mode the app uses.
		return activity.getSharedPreferences("GudzonTV", 0);
	}

	/** Puts a value back on the service through the app's own call (the session is still open). */
	private static void restore(String... keysAndValues) {
		Map<String, String> p = new HashMap<String, String>();
		// Arguments are read as key, value pairs; an odd count makes keysAndValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		Connection.setSettings(null, p);
	}

	@Test
	public void settingsTabOpensTheSiteTheEditorAndSendsAReport() {
		View v = openSettings();
		v.findViewById(R.id.subscription).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.site)), site.getData());

		Login.setNameAndPassword("demo", "demo"); // as "remember me" keeps them
		int reports = BugSenseHandler.sentExceptions.size();
		// A long click on the label sends one BugSense report tagged with the stored user name,
		// which is why the name is set just before.
		v.findViewById(R.id.gudzon_label).performLongClick();
		assertEquals(reports + 1, BugSenseHandler.sentExceptions.size());
		assertEquals("demo", BugSenseHandler.userIdentifier);
		assertEquals("Отчет отправлен", latestToast());

		v.findViewById(R.id.change_setting).performClick();
		screen(ChangeSettingFragment.class);
		activity.onBackPressed();
		screen(SettingsFragment.class);
	}

	@Test
	public void theFiveSettingsAreShownAndAChangeIsKeptByTheServiceAndReloadsTheChannels() {
		View v = openChangeSettings(openSettings());
		assertEquals("3.0", text(v, R.id.buffer));
		assertEquals("Main (local)", text(v, R.id.server));
		assertEquals("0", text(v, R.id.disposition));
		assertEquals("Премиум", text(v, R.id.bitrate));
		assertEquals("0", text(v, R.id.timezone));
		try {
			AlertDialog buffer = dialogOf(v, R.id.ch_buffer);
			assertEquals(1, checked(buffer)); // 3000 ms
			// Item 2 is the next buffer size, and the label shows seconds (3000 ms showed as 3.0),
			// so it now reads 5.0 and the changed flag is up.
			choose(buffer, 2);
			assertEquals("5.0", text(v, R.id.buffer));
			assertTrue(Utility.isChanged());

			activity.onBackPressed();
			// Reopening the editor loads the values from the service again, so reading 5.0 here
			// proves the server kept the change.
			v = openChangeSettings(screen(SettingsFragment.class));
			assertEquals("5.0", text(v, R.id.buffer));

			int lists = server.count("channel_list");
			activity.getSupportActionBar().setSelectedNavigationItem(0);
			// the new TV screen loads the channels, and once more on resume for the changed flag
			waitFor(() -> !Utility.isChanged() && server.count("channel_list") >= lists + 2);
		} finally {
			// The buffer is restored through the http_caching variable to 3000, the value read at
			// the start of the test.
			restore("var", "http_caching", "val", "3000");
		}
	}

	@Test
	public void dialogsPreselectTheCurrentValueSendTheServicesValueAndShowItsLabel() {
		View v = openChangeSettings(openSettings());
		try {
			AlertDialog dialog = dialogOf(v, R.id.ch_server);
			assertEquals(0, checked(dialog));
			choose(dialog, 1);
			dialog = dialogOf(v, R.id.ch_bitrate);
			assertEquals(0, checked(dialog));
			choose(dialog, 2);
			dialog = dialogOf(v, R.id.ch_timezone);
			assertEquals(12, checked(dialog)); // "0" among -12..12
			// Index 15 is three steps past index 12, which is 0, so the timezone label later reads
			// 3.
			choose(dialog, 15);
			dialog = dialogOf(v, R.id.ch_disposition);
			assertEquals(0, checked(dialog));
			choose(dialog, 2);

			activity.onBackPressed();
			v = openChangeSettings(screen(SettingsFragment.class));
			// After a fresh load the labels show the service's names for the chosen values, and
			// each dialog then preselects the index picked earlier.
			assertEquals("Reserve (local)", text(v, R.id.server));
			assertEquals("Эко", text(v, R.id.bitrate));
			assertEquals("3", text(v, R.id.timezone));
			assertEquals("2", text(v, R.id.disposition));
			assertEquals(15, checked(dialogOf(v, R.id.ch_timezone)));
			assertEquals(1, checked(dialogOf(v, R.id.ch_server)));
			assertEquals(2, checked(dialogOf(v, R.id.ch_bitrate)));
		} finally {
			// Each changed setting is put back by its own call, and disposition is restored
			// through the timeshift variable.
			restore("var", "stream_server", "val", "127.0.0.1");
			restore("var", "bitrate", "val", "1500");
			restore("var", "timezone", "val", "0");
			restore("var", "timeshift", "val", "0");
		}
	}

	@Test
	public void withoutTheServicesValuesNothingCanBeChangedOrSaved() {
		View settings = openSettings();
		server.dropSessions(); // every settings call now answers "session expired"
		int asked = server.count("settings");
		settings.findViewById(R.id.change_setting).performClick();
		View v = screen(ChangeSettingFragment.class);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Five settings calls, one per row, plus an idle AsyncTask pool mean every load has
		// finished and failed.
		waitFor(() -> server.count("settings") == asked + 5 && pool.getActiveCount() == 0);
		for (int row : SETTING_ROWS)
			assertFalse(v.findViewById(row).isEnabled());
		// The player row holds a local choice, so it stays usable without any service values.
		assertTrue(v.findViewById(R.id.ch_player).isEnabled());

		int sets = server.count("settings_set");
		// A save built from an empty Settings object is refused with a toast and sends nothing to
		// the server.
		new SetSettingsTask(null, activity, new Settings()).startTask();
		assertEquals(activity.getString(R.string.settings_not_saved), latestToast());
		assertEquals(sets, server.count("settings_set"));
	}

	@Test
	public void playerChoiceAndAutoLoginAreKeptLocallyAndTheReportIsSent() {
		View v = openChangeSettings(openSettings());
		int sets = server.count("settings_set");
		// The player choice goes only to preferences, as the unchanged settings_set count at the
		// end shows.
		shadowOf(dialogOf(v, R.id.ch_player)).clickOnItem(1);
		assertEquals("Native Player", text(v, R.id.player));
		assertEquals(1, prefs().getInt("playerChosen", 0));

		AlertDialog players = dialogOf(v, R.id.ch_player);
		// The positive button of the player dialog opens a second dialog with the player notes.
		players.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != players);
		assertEquals(activity.getString(R.string.read_me_players),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ToggleButton autoIn = (ToggleButton) v.findViewById(R.id.ch_auto_in);
		assertTrue(autoIn.isChecked()); // the TV screen's default
		autoIn.performClick();
		// Toggling writes autoIn at once; the read defaults to true, so false proves the write
		// happened.
		assertFalse(prefs().getBoolean("autoIn", true));

		int reports = BugSenseHandler.sentExceptions.size();
		v.findViewById(R.id.ch_report).performClick();
		assertEquals(reports + 1, BugSenseHandler.sentExceptions.size());
		assertEquals("Отчет отправлен", latestToast());
		assertEquals(sets, server.count("settings_set"));
		// Nothing was sent to the service, so the changed flag stays down.
		assertFalse(Utility.isChanged());

		activity.onBackPressed();
		v = openChangeSettings(screen(SettingsFragment.class));
		assertEquals("Native Player", text(v, R.id.player));
		assertFalse(((ToggleButton) v.findViewById(R.id.ch_auto_in)).isChecked());
	}

	@Test
	public void oneSectionIsKept() {
		View v = openChannelSettings();
		ToggleButton oneSection = (ToggleButton) v.findViewById(R.id.ch_one_section);
		assertTrue(oneSection.isChecked()); // the channel list's default
		oneSection.performClick();
		assertFalse(prefs().getBoolean("oneSection", true));

		activity.onBackPressed();
		screen(ChangeSettingFragment.class).findViewById(R.id.ch_chann).performClick();
		v = screen(SettingsChannelFragment.class);
		// The toggle's state survives leaving and reopening the screen because it is read back
		// from preferences.
		assertFalse(((ToggleButton) v.findViewById(R.id.ch_one_section)).isChecked());
	}

	@Test
	public void aCodeKeptLocallyIsStoredAndUsed() {
		openChannelSettings().findViewById(R.id.ch_protected).performClick();
		View v = screen(SettingsProtectedFragment.class);
		((EditText) v.findViewById(R.id.ch_password)).setText("1234");
		v.findViewById(R.id.ch_remember).performClick();
		// Remembering a code stores it both in preferences and in the in-memory configuration.
		assertEquals("1234", prefs().getString("protectedPass", null));
		assertEquals("1234", ApplicationConfiguration.getInstance().getProtectedPassword());
		assertEquals(activity.getString(R.string.password_accepted), latestToast());
		activity.onBackPressed();
		screen(SettingsChannelFragment.class);
	}

	@Test
	public void theParentalCodeIsChangedOnTheServiceAndAWrongOldCodeIsRefused() {
		openChannelSettings().findViewById(R.id.ch_protected_change).performClick();
		View v = screen(SettingsProtectedChannelFragment.class);
		EditText old = (EditText) v.findViewById(R.id.ch_old_password);
		EditText code = (EditText) v.findViewById(R.id.ch_password);
		try {
			old.setText("0000");
			code.setText("4321");
			// The change is sent as var pcode with the old code and the confirmation, and on
			// success it is also stored locally.
			v.findViewById(R.id.ch_remember).performClick();
			waitFor(() -> "Пароль изменен".equals(latestToast()));
			assertEquals("4321", prefs().getString("protectedPass", null));
			assertEquals("4321", ApplicationConfiguration.getInstance().getProtectedPassword());
			Map<String, String> sent = server.lastParams("settings_set");
			assertEquals("pcode", sent.get("var"));
			assertEquals("0000", sent.get("old_code"));
			assertEquals("4321", sent.get("confirm_code"));

			code.setText("1111"); // the old code 0000 is no longer right
			v.findViewById(R.id.ch_remember).performClick();
			waitFor(() -> "Неверный код доступа".equals(latestToast()));
			// A refused change leaves the locally stored code as it was.
			assertEquals("4321", prefs().getString("protectedPass", null));
		} finally {
			// This changes the code from 4321 back to 0000, so later tests start with the original
			// code.
			restore("var", "pcode", "old_code", "4321", "new_code", "0000", "confirm_code", "0000");
		}
	}
}
