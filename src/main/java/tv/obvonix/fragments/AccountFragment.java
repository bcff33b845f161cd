/*
 * Decides on start whether to show a login form or log in silently with stored credentials.
 * onCreateView inflates the form hidden; onActivityCreated detects a dual-pane layout, restores
 * the update flag and calls update, which wires the buttons and then either reveals the form or
 * starts a LoginTask that reports to onResult. On failure onResult reveals the form with a toast;
 * on success it stores the Login as shared static state and replaces the activity with
 * FragmentTabsPager.
 */
package tv.obvonix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.entities.login.Login;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.LoginTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class AccountFragment extends BaseFragment implements ResponseListener {
	private static final String TAG = "AccountFragment";
	/**
	 * True when the activity shows a visible existing_account_fragment container; decides where
	 * showExistingAccount places its fragment.
	 */
	private boolean mDualPane;
	/**
	 * Restored from the saved bundle, where onSaveInstanceState always writes false, so only a
	 * fresh fragment can start an automatic login.
	 */
	private boolean toUpdate = true;
	private View accountView = null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
	}

	/* login page is needed unless credentials come from system properties or auto login is on */
	private boolean showLoginPage() {
		boolean showLogin = false;
		// Both properties must be non-empty to skip the preference check and return false; with
		// login.login set but no login.pass, the result still depends on autoIn.
		if (System.getProperty("login.login", "").isEmpty()
				|| System.getProperty("login.pass", "").isEmpty()) {
			SharedPreferences sp = getActivity().getSharedPreferences(APP,
					Context.MODE_PRIVATE);
			if (sp == null || !sp.getBoolean(AUTO_IN, false)) {
				showLogin = true;
			} else {
				showLogin = false;
			}
		}
		return showLogin;
	}

	/* SEND FEEDBACK */
	private void sendFeedback() {
		// Hands a send intent addressed to the support_email resource to a chooser, so the user
		// picks the mail app.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/xml");
		String[] recipients = { getString(R.string.support_email) };
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Gudzon TV for Android");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Watch Gudzon TV");
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.sending_email)));
	}

	private void showExistingAccount() {
		// In dual pane the existing-account form fills the side container with no back stack
		// entry; otherwise it replaces this fragment's own container and Back returns here.
		// commitAllowingStateLoss lets either run after state is saved.
		if (mDualPane) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.existing_account_fragment,
							new ExistingAccountFragment()).commitAllowingStateLoss();
		} else {
			getFragmentManager().beginTransaction()
					.replace(getId(), new ExistingAccountFragment())
					.addToBackStack(null).commitAllowingStateLoss();
		}
	}

	private void update() {

		getView().findViewById(R.id.account_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendFeedback();
					}

				});

		getView().findViewById(R.id.login_hint).requestFocus();

		getView().findViewById(R.id.login_hint).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showExistingAccount();
					}

				});

		getView().findViewById(R.id.subscribtion_hint).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(getString(R.string.site))));
					}
				});

		// The form stays invisible (see onCreateView) until the login page is needed, a login
		// attempt fails, or the screen is restored, which starts no new login.
		if (showLoginPage() || !toUpdate) {
			accountView.setVisibility(View.VISIBLE);
		} else {
			// The form stays hidden while the task runs; onResult reveals it if the attempt fails.
			Map<String, String> paramsMap = Login.getNameAndPassword();
			LoginTask task = new LoginTask(paramsMap, AccountFragment.this,
					getActivity(), false);
			task.startTask();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View detailsFrame = getActivity().findViewById(R.id.existing_account_fragment);
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;
		if (savedInstanceState != null && savedInstanceState.containsKey("update")) {
			toUpdate = savedInstanceState.getBoolean("update");
		}
		update();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		accountView = inflater.inflate(R.layout.account_fragment, container,
				false);
		accountView.setVisibility(View.INVISIBLE);
		return accountView;
	}

	@Override
	public void onResult(Object result, String error) {
		// The task can finish after the fragment is detached; getString and the activity are
		// unusable then, so the result is dropped.
		if (!isAdded()) {
			return;
		}
		// error must not be null; an empty string means the request went through and result holds
		// the Login, or null.
		if (!error.isEmpty()) {
			accountView.setVisibility(View.VISIBLE);
			showToastMessage(error, true);
		} else {
			Login login = (Login) result;
			if (login != null) {
				// A Login with no error is success; one carrying an error is shown via
				// Utility.checkError; a null result shows the server_response_corr message.
				if (login.getError() == null) {
					Login.setLogin(login);
					Login.setLogged(true);

					if (getActivity() != null) {
						// Finishing the activity after starting the tabs screen keeps Back from
						// returning to the login screen.
						startActivity(
								new Intent(getActivity(),
										FragmentTabsPager.class));
						getActivity().finish();
					}

				} else {
					accountView.setVisibility(View.VISIBLE);
					showToastMessage(
							Utility.checkError(login.getError(), getActivity()),
							true);
				}
			} else {
				accountView.setVisibility(View.VISIBLE);
				showToastMessage(getString(R.string.server_response_corr), true);
			}
		}
	}

	@Override
	public void onResume() {
		Utility.showHeap(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always false, whatever toUpdate was, so after recreation update shows the form instead
		// of starting a second LoginTask.
		outState.putBoolean("update", false);
		super.onSaveInstanceState(outState);
	}

}
