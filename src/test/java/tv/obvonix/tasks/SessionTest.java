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
		assertEquals(((Login) result[0]).getSid(), Login.getSidInfo().get(Login.SID));
	}

	@Test
	public void expiredSessionLogsInAgainAndTheNextCallSucceeds() {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Login.setNameAndPassword("demo", "demo"); // as "remember me" keeps them
		login(activity, "demo");
		Login.setLogin((Login) result[0]);
		String oldSid = Login.getInstance().getSid();
		server.dropSessions();

		int logins = server.count("login");
		result[1] = null;
		new ChannelsTask(activity, new HashMap<String, String>(), (res, error) -> result[1] = res).startTask();
		waitFor(() -> server.count("login") > logins && !oldSid.equals(Login.getInstance().getSid()));
		assertNull("the stale answer reaches no screen", result[1]);

		new ChannelsTask(activity, new HashMap<String, String>(), (res, error) -> result[1] = res).startTask();
		waitFor(() -> result[1] != null);
		assertNull(((TVItem) result[1]).getError());
		assertNotEquals(0, ((TVItem) result[1]).getGroups().size());
	}
}
