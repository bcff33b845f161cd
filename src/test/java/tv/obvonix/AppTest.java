package tv.obvonix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import iptv.stub.IptvStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import tv.obvonix.activity.AccountActivity;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.activity.PlayerActivity;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.login.Login;
import tv.obvonix.util.Utility;

/**
 * Runs the app in Robolectric against the IPTV service stand-in, started once on a free port of
 * 127.0.0.1, to which the app is pointed by its connection.host property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static IptvStubServer server;
	private Properties saved;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = IptvStubServer.start(0);
		}
		saved = new Properties();
		for (String name : System.getProperties().stringPropertyNames()) {
			saved.setProperty(name, System.getProperty(name));
		}
		System.setProperty("connection.host", "http://127.0.0.1:" + server.getPort());
	}

	/** The app keeps its session, code and flags in static fields, which outlive a test. */
	@After
	public void resetAppState() {
		System.setProperties(saved);
		Login.setLogin(null);
		Login.setLogged(false);
		ApplicationConfiguration.getInstance().setProtectedPassword("");
		Utility.setChanged(false);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static ActivityController<AccountActivity> launch() {
		return Robolectric.buildActivity(AccountActivity.class).setup();
	}

	/** Starts the player as a screen does; the device then gives it its surface. */
	protected static PlayerActivity play(Intent intent) {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
				player.findViewById(R.id.surface))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		return player;
	}

	/** Starts the app with demo credentials given as properties; it logs in by itself. */
	protected static FragmentTabsPager openTabs() {
		System.setProperty("login.login", "demo");
		System.setProperty("login.pass", "demo");
		AccountActivity account = launch().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(account).getNextStartedActivity()) != null);
		assertNotNull(Login.getInstance().getSid());
		return Robolectric.buildActivity(FragmentTabsPager.class, next[0]).setup().get();
	}
}
