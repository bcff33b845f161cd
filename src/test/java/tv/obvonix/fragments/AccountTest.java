/*
 * Checks the login activity's start-up choice and its login form against a local server that
 * counts and records calls by method name. Each test first writes the preferences file the app
 * reads and then launches the activity. The stored login, pass, autoIn and rememberMe values
 * decide whether it logs in by itself or shows the form. A successful login shows up as the tabs
 * pager being the next started activity. Failures are read from the latest toast and from the
 * server's login count not changing.
 */
package tv.obvonix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.activity.AccountActivity;
import tv.obvonix.activity.FragmentTabsPager;

/** Start, automatic login and the login form (JOBS 1 and 2). */
public class AccountTest extends AppTest {

	/**
	 * This is the same file name and mode the app uses, and tests must write here before launch
	 * for the start-up logic to see the values.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GudzonTV",
				Context.MODE_PRIVATE);
	}

	private static Intent waitForStart(AccountActivity activity) {
		// A one-element array lets the lambda hand out the intent it found, because Robolectric's
		// getNextStartedActivity removes the intent it returns.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void storedCredentialsWithAutoInLogInByThemselves() {
		prefs().edit().putString("login", "family").putString("pass", "family123")
				.putBoolean("autoIn", true).commit();
		AccountActivity activity = launch().get();
		assertEquals(FragmentTabsPager.class.getName(),
				waitForStart(activity).getComponent().getClassName());
		// The automatic login sends the stored name, which the server keeps as the last login
		// parameters.
		assertEquals("family", server.lastParams("login").get("login"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutCredentialsTheFormShows() {
		prefs().edit().putString("login", "demo").putString("pass", "demo").commit(); // no autoIn
		// The count is taken before launch, so equality afterwards proves the form appeared
		// without any login call.
		int logins = server.count("login");
		AccountActivity activity = launch().get();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_hint).getVisibility());
		assertTrue(activity.findViewById(R.id.login_hint).isShown());
		assertEquals(logins, server.count("login"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.account_send).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		// The support button wraps the mail intent in a chooser, and the inner intent carries the
		// support address as its first recipient.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.support_email),
				send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		activity.findViewById(R.id.subscribtion_hint).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(activity.getString(R.string.site), site.getDataString());
	}

	@Test
	public void anAutomaticLoginThatFailsOrIsCutShortLeavesTheFormShown() {
		prefs().edit().putString("login", "demo").putString("pass", "demo").putBoolean("autoIn", true).commit();
		// An answer that is no JSON, as a page put in the service's place gives.
		System.setProperty("connection.host", "http://127.0.0.1:" + server.getPort() + "/stream");
		ActivityController<AccountActivity> controller = launch();
		waitFor(() -> controller.get().getString(R.string.server_response_corr).equals(latestToast()));
		assertTrue(controller.get().findViewById(R.id.login_hint).isShown());

		controller.recreate(); // the screen turns
		waitFor(() -> true);
		// The recreated instance must still show the form and start nothing, so turning the screen
		// does not lose the failed state.
		assertTrue(controller.get().findViewById(R.id.login_hint).isShown());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void loginFormChecksInputAndRemembersTheAccount() {
		// oneSection is stored under the account family, and logging in as demo must remove it.
		prefs().edit().putString("login", "family").putBoolean("oneSection", true).commit();
		AccountActivity activity = launch().get();
		activity.findViewById(R.id.login_hint).performClick();
		waitFor(() -> activity.findViewById(R.id.existing_acc_login) != null);
		EditText name = (EditText) activity.findViewById(R.id.existing_acc_username_text);
		EditText pass = (EditText) activity.findViewById(R.id.existing_acc_pass_text);
		View login = activity.findViewById(R.id.existing_acc_login);
		int logins = server.count("login");

		// An empty name is refused first and an empty password second, both before any request is
		// sent, as the unchanged login count shows.
		login.performClick();
		assertEquals(activity.getString(R.string.login_not_empty), latestToast());
		name.setText("demo");
		login.performClick();
		assertEquals(activity.getString(R.string.pass_not_empty), latestToast());
		assertEquals(logins, server.count("login"));

		pass.setText("nope");
		login.performClick();
		// Entry 4 of the errors array is the text expected for server error code 4, the code a
		// wrong password gives in SessionTest.
		String wrong = activity.getResources().getStringArray(R.array.errors)[4];
		waitFor(() -> server.count("login") == logins + 1 && wrong.equals(latestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		pass.setText("demo");
		// Clicking the row, not the box itself, must toggle the check box.
		activity.findViewById(R.id.remember_me).performClick();
		assertTrue(((CheckBox) activity.findViewById(R.id.remember_me_check)).isChecked());
		login.performClick();
		assertEquals(FragmentTabsPager.class.getName(),
				waitForStart(activity).getComponent().getClassName());
		assertEquals("demo", prefs().getString("login", null));
		assertEquals("demo", prefs().getString("pass", null));
		assertTrue(prefs().getBoolean("rememberMe", false));
		assertFalse("another account's settings are dropped", prefs().contains("oneSection"));
	}

	@Test
	public void loginWithoutRememberMeForgetsTheCredentials() {
		prefs().edit().putString("login", "demo").putString("pass", "demo")
				.putBoolean("rememberMe", true).commit();
		AccountActivity activity = launch().get();
		activity.findViewById(R.id.login_hint).performClick();
		waitFor(() -> activity.findViewById(R.id.existing_acc_login) != null);
		EditText name = (EditText) activity.findViewById(R.id.existing_acc_username_text);
		assertEquals("the remembered account is filled in", "demo", name.getText().toString());
		// The name is filled in but the box starts unchecked, so logging in from here is a login
		// without remember me, which must clear the stored login and set rememberMe to false.
		assertFalse(((CheckBox) activity.findViewById(R.id.remember_me_check)).isChecked());
		activity.findViewById(R.id.existing_acc_login).performClick();
		waitForStart(activity);
		assertFalse(prefs().contains("login"));
		assertFalse(prefs().getBoolean("rememberMe", true));
	}
}
