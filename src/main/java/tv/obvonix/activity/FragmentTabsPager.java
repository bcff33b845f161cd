package tv.obvonix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import tv.obvonix.R;
import tv.obvonix.fragments.ChannelsFragment;
import tv.obvonix.fragments.SettingsFragment;
import tv.obvonix.fragments.VideoFragment;

/**
 * The tabs screen: TV, Video and Settings. The selected tab's screen fills the pager container, so
 * that its deeper screens can replace it there (or in its own child container) and Back returns.
 */
public class FragmentTabsPager extends ActionBarActivity implements ActionBar.TabListener {

	private static final Class<?>[] TABS = { ChannelsFragment.class, VideoFragment.class,
			SettingsFragment.class };
	private static final int[] TITLES = { R.string.tv_tab, R.string.movies_tab,
			R.string.tab_settings };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int selected = savedInstanceState == null ? 0 : savedInstanceState.getInt("tab");
		for (int i = 0; i < TABS.length; i++) {
			actionBar.addTab(actionBar.newTab().setText(TITLES[i]).setTag(TABS[i])
					.setTabListener(this), i == selected);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction unused) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment current = manager.findFragmentById(R.id.pager);
		if (current != null && current.getClass() == tab.getTag()) {
			return; // restored with the activity
		}
		manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		manager.beginTransaction()
				.replace(R.id.pager, Fragment.instantiate(this, ((Class<?>) tab.getTag()).getName()))
				.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction unused) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction unused) {
	}

	@Override
	public void onBackPressed() {
		// A tab's own screens (the guide over the channel list, the genres' lists) are kept in its
		// child back stack, which is undone first.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.pager);
		if (current != null && current.getChildFragmentManager().popBackStackImmediate()) {
			return;
		}
		super.onBackPressed();
	}
}
