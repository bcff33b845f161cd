/*
 * Runs LoginTask and ChannelsTask directly against the local server, with callbacks writing the
 * result object and the error text into a shared two-slot array. Each helper clears the array,
 * starts the task and waits until the error slot is set, so an empty error string marks success.
 * The second test checks that a task meeting an expired session logs in again with the remembered
 * name and password and then runs again. It also checks that without remembered credentials the
 * login error reaches the callback.
 */
package tv.obvonix.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.obvonix.AppTest;
import tv.obvonix.activity.AccountActivity;
import tv.obvonix.entities.TVItem;
import tv.obvonix.entities.login.Login;

/** LoginTask against the service, and BaseTask's session renewal (JOBS 14). */
public class SessionTest extends AppTest {

	/**
	 * Slot 0 takes the result and slot 1 the error text; clearing both before each run stops an
	 * earlier answer from ending the wait.
	 */
	private final Object[] result = new Object[2];

	private void login(AccountActivity activity, String pass) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", "demo");
		params.put("pass", pass);
		result[0] = result[1] = null;
		new LoginTask(params, (res, error) -> {
			result[0] = res;
			result[1] = error;
		}, activity, true).startTask();
		waitFor(() -> result[1] != null);
	}

	@Test
	public void loginChecksThePassword() {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).get();
		login(activity, "wrong");
		assertEquals(4, ((Login) result[0]).getError().getCode());
		assertEquals(((Login) result[0]).getError().getMessage(), result[1]);

		login(activity, "demo");
		assertNull(((Login) result[0]).getError());
		assertNotNull(((Login) result[0]).getSid());
		assertEquals("", result[1]);
		// A successful login also records the new session id in the shared sid info.
		assertEquals(((Login) result[0]).getSid(), Login.getSidInfo().get(Login.SID));
	}

	private void channels(AccountActivity activity) {
		result[0] = result[1] = null;
		new ChannelsTask(activity, new HashMap<String, String>(), (res, error) -> {
			result[0] = res;
			result[1] = error;
		}).startTask();
		waitFor(() -> result[1] != null);
	}

	@Test
	public void expiredSessionLogsInAgainAndTheTaskRunsAgain() {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Login.setNameAndPassword("demo", "demo"); // as "remember me" keeps them
		login(activity, "demo");
		Login.setLogin((Login) result[0]);
		String oldSid = Login.getInstance().getSid();
		server.dropSessions();

		int logins = server.count("login");
		channels(activity);
		assertEquals("", result[1]);
		assertNull(((TVItem) result[0]).getError());
		assertNotEquals(0, ((TVItem) result[0]).getGroups().size());
		// Exactly one extra login call and a new sid show that the renewal happened once before
		// the task ran again.
		assertEquals(logins + 1, server.count("login"));
		assertNotEquals(oldSid, Login.getInstance().getSid());

		Login.removeNameAndPassword();
		server.dropSessions();
		channels(activity);
		assertNull(result[0]);
		assertEquals("Неверный логин или пароль", result[1]);
		// Even without credentials one more login is tried; its failure text reaches the callback
		// and the result stays null.
		assertEquals(logins + 2, server.count("login"));
	}
}
