/*
 * Runs the login form for an existing account. update() runs once the activity exists: it binds
 * the views, fills in credentials saved under the remember option, and wires the remember, clear,
 * login and send buttons. The login button checks both fields and starts a LoginTask with this
 * fragment as listener, and onResult then applies the outcome. On success it stores or drops the
 * credentials according to the checkbox, records the Login object and the logged state, and
 * switches to FragmentTabsPager. prefs, the text fields and chRemember are all assigned in
 * update(), so onResult relies on update() having run first.
 */
package tv.obvonix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import tv.obvonix.R;
import tv.obvonix.activity.FragmentTabsPager;
import tv.obvonix.entities.login.Login;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.LoginTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class ExistingAccountFragment extends BaseFragment implements ResponseListener {

	private static final String TAG = "ExistingAccountFragment";
	/**
	 * Assigned in update() and read in onResult; it holds the rememberMe flag and the saved login
	 * and pass keys.
	 */
	private SharedPreferences prefs;
	private EditText mUserName, mPassword;
	private CheckBox chRemember;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// update() calls getView(), which is available here because onCreateView has already
		// returned the inflated layout.
		update();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.existing_account_layout, container,
				false);
	}

	@Override
	public void onResult(Object result, String error) {
		if (isAdded()) {
			// An empty error string means the request succeeded; error must not be null, since
			// isEmpty() is called on it directly.
			if (!error.isEmpty()) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			} else {
				Login obj = (Login) result;
				if (obj != null) {
					if (obj.getError() == null) {
						if (chRemember.isChecked()) {
							// A missing "login" key yields the empty string, and the typed
							// username is never empty here, so the first remembered login also
							// clears those settings.
							String oldLogin = prefs
									.getString("login", "");
							// A different account logs in: drop the previous account's settings
							if (!oldLogin
									.equals(mUserName.getText().toString())) {
								prefs.edit().remove("autoIn")
										.remove("oneSection")
										.remove("enableProtected")
										.remove("protectedPass")
										.remove("rememberMe")
										.remove("oneSection").commit();
							}

							Login.setNameAndPassword(mUserName.getText()
									.toString(), mPassword.getText()
									.toString());

							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("rememberMe", true);
							editor.commit();
						} else {
							// With the box unchecked the credentials are dropped and the flag
							// cleared, so update() will not fill the form in next time.
							Login.removeNameAndPassword();

							prefs.edit().putBoolean("rememberMe", false)
									.commit();
						}

						// Login state is recorded only after the remember handling; finish() then
						// removes this activity so back does not return to the login screen.
						Login.setLogin(obj);
						Login.setLogged(true);

						if (getActivity() != null) {
							Intent intent = new Intent(getActivity(),
									FragmentTabsPager.class);
							startActivity(intent);
							getActivity().finish();
						}
					} else {
						// The response carried an error; Utility.checkError produces the message
						// that is shown.
						showToastMessage(
								Utility.checkError(obj.getError(),
										getActivity()), true);
					}
				} else {
					// A null result with no error string is reported as a corrupted server
					// response.
					showToastMessage(getString(R.string.server_response_corr),
							true);
				}
			}
		}

	}

	@Override
	public void onResume() {
		Utility.showHeap(getClass().getSimpleName());
		super.onResume();
	}

	public void sendFeedback() {
		// Opens the system chooser for a send intent addressed to the support address from
		// resources, with a fixed subject and body.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/xml");
		String[] recipients = { getString(R.string.support_email) };

		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent
				.putExtra(Intent.EXTRA_SUBJECT, "Gudzon TV for Android");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Watch Gudzon TV");

		startActivity(Intent.createChooser(emailIntent, getString(R.string.sending_email)));
	}

	@SuppressLint("InlinedApi")
	public void update() {
		View toolbar = getView().findViewById(R.id.account_toolbar);
		// When isLarge() is true this fragment's own toolbar is hidden; otherwise it is shown with
		// the account title.
		if (isLarge()) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
			TextView title = (TextView) toolbar.findViewById(R.id.account_title);
			title.setText(getString(R.string.account_capital));
		}

		mUserName = (EditText) getView().findViewById(
				R.id.existing_acc_username_text);
		mUserName.requestFocus();
		mPassword = (EditText) getView().findViewById(
				R.id.existing_acc_pass_text);

		prefs = getActivity().getSharedPreferences("GudzonTV",
				Context.MODE_PRIVATE);
		// Fields are filled in only when rememberMe is true and both the login and pass keys
		// exist; otherwise they keep whatever text they already have.
		if (prefs != null) {
			if (prefs.getBoolean("rememberMe", false)
					&& prefs.contains("login")
					&& prefs.contains("pass")) {
				mUserName.setText(prefs.getString("login", ""));
				mPassword.setText(prefs.getString("pass", ""));
			}
		}

		chRemember = (CheckBox) getView().findViewById(R.id.remember_me_check);
		getView().findViewById(R.id.remember_me).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Clicks on the surrounding remember_me view toggle the checkbox as if it
						// were tapped directly.
						chRemember.performClick();
					}
				});

		getView().findViewById(R.id.existing_acc_clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						mUserName.setText("");
						mPassword.setText("");
					}
				});

		getView().findViewById(R.id.existing_acc_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The username is checked before the password, so with both empty only the
						// username message appears.
						if (mUserName.getText().toString().isEmpty()) {
							showToastMessage(
									getString(R.string.login_not_empty), true);
						} else if (mPassword.getText()
								.toString().isEmpty()) {
							showToastMessage(getString(R.string.pass_not_empty),
									true);
						} else {
							Map<String, String> params = new HashMap<String, String>();
							params.put("login", mUserName.getText()
									.toString());
							params.put("pass", mPassword.getText()
									.toString());
							// Besides the credentials, every login request sends these three fixed
							// values.
							params.put("device", "all");
							params.put("settings", "all");
							params.put("softid", "android_app");

							// This fragment is passed as the listener, so the outcome comes back
							// through onResult.
							LoginTask t = new LoginTask(params,
									ExistingAccountFragment.this,
									getActivity(), true);
							t.startTask();
						}

					}
				});

		getView().findViewById(R.id.account_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						sendFeedback();
					}
				});
	}
}
