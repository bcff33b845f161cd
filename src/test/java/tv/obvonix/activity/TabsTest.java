/*
 * Drives the tabbed activity through its action bar: each test opens it with openTabs, switches
 * tabs by selecting a navigation index, and checks which fragment sits in the pager container. The
 * helpers shown and select carry every check. The tests rely on indices 0, 1 and 2 following the
 * order of the three tab labels asserted first.
 */
package tv.obvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import org.junit.Test;

import tv.obvonix.AppTest;
import tv.obvonix.R;
import tv.obvonix.fragments.ChangeSettingFragment;
import tv.obvonix.fragments.ChannelsFragment;
import tv.obvonix.fragments.SettingsFragment;
import tv.obvonix.fragments.TVFragment;
import tv.obvonix.fragments.VideoFragment;

/** The tabs screen (JOBS 3): three tabs, each screen opening its deeper screens in place. */
public class TabsTest extends AppTest {

	private static Fragment shown(FragmentTabsPager tabs) {
		// The condition is true at once, so this call serves only for whatever settling waitFor
		// does before it returns; the lookup then reads the pager's current fragment.
		waitFor(() -> true);
		return tabs.getSupportFragmentManager().findFragmentById(R.id.pager);
	}

	private static void select(FragmentTabsPager tabs, int tab) {
		tabs.getSupportActionBar().setSelectedNavigationItem(tab);
	}

	@Test
	public void threeTabsOpenTheirScreensAndBackReturns() {
		FragmentTabsPager tabs = openTabs();
		ActionBar bar = tabs.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("ТВ", bar.getTabAt(0).getText());
		assertEquals("Видео", bar.getTabAt(1).getText());
		assertEquals("Настройки", bar.getTabAt(2).getText());

		Fragment tv = shown(tabs);
		assertTrue(tv instanceof ChannelsFragment);
		// The channel screen is a child of the TV tab's fragment, so it is looked up in that
		// fragment's child manager rather than the activity's.
		assertTrue(tv.getChildFragmentManager().findFragmentById(R.id.channels_fragment) instanceof TVFragment);
		select(tabs, 1);
		assertTrue(shown(tabs) instanceof VideoFragment);
		select(tabs, 2);
		assertTrue(shown(tabs) instanceof SettingsFragment);

		tabs.findViewById(R.id.change_setting).performClick();
		assertTrue(shown(tabs) instanceof ChangeSettingFragment);
		tabs.onBackPressed();
		assertTrue(shown(tabs) instanceof SettingsFragment);
		// Back pops only the editor pushed over the Settings tab, so the activity must keep
		// running.
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void anotherTabDropsTheDeeperScreensOfTheLast() {
		FragmentTabsPager tabs = openTabs();
		select(tabs, 2);
		shown(tabs);
		tabs.findViewById(R.id.change_setting).performClick();
		assertTrue(shown(tabs) instanceof ChangeSettingFragment);
		select(tabs, 0);
		assertTrue(shown(tabs) instanceof ChannelsFragment);
		tabs.onBackPressed();
		// Switching to another tab discards the editor pushed on Settings, so a single Back from
		// the TV tab has nothing to pop and finishes the activity.
		assertTrue("Back leaves the app instead of bringing the settings over the TV tab",
				tabs.isFinishing());
	}
}
