package tv.obvonix.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import tv.obvonix.R;
import tv.obvonix.fragments.AccountFragment;

/**
 * Launcher: hosts AccountFragment, which logs in by itself or shows the account form.
 */
public class AccountActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.account_fragment, new AccountFragment()).commit();
		}
	}
}
