/*
 * Static helpers shared across screens: starting the crash-report session, turning error and
 * message codes into display text, showing or removing a single progress dialog, a global change
 * flag, and a listener that stores a successful login. Both dialog helpers look the dialog up in
 * the support fragment manager under the tag "progress_dialog". Showing therefore replaces any
 * existing dialog, and dismissing removes that same one. Exceptions in session setup and dialog
 * handling are caught and ignored, so callers never see them.
 */
package tv.obvonix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bugsense.trace.BugSenseHandler;

import tv.obvonix.R;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.entities.login.Login;
import tv.obvonix.fragments.ProgressDialogFragment;
import tv.obvonix.listeners.ResponseListener;

public class Utility {

	/**
	 * Process-wide flag, read and written through isChanged and setChanged and also reachable
	 * directly because it is public.
	 */
	public static boolean isChanged;

	public static boolean bugHandlerIsOn = true;

	public static boolean isMarket = false;

	public static void bugSensePrepare(Context context) {
		try {
			// The session starts only while the switch is on, using an API key from a string
			// resource; the user identifier is set only when a login name is already stored.
			if (bugHandlerIsOn) {
				BugSenseHandler.initAndStartSession(context, context
						.getString(R.string.bugsense));
				if (Login.getLoginName() != null) {
					BugSenseHandler.setUserIdentifier(Login.getLoginName());
				}
			}
		} catch (Exception e) {
		}
	}

	public static String checkError(tv.obvonix.entities.Error error, Activity activity) {
		String text = "";
		if (error != null) {
			if (activity != null) {
				String[] errors = activity.getResources().getStringArray(
						R.array.errors);
				// The error code indexes the errors array resource directly, so code 0 gives its
				// first entry.
				text = errors[error.getCode()];
			}
		}
		return text;
	}

	public static String checkPass(TempMessage tempMessage) {
		String passChanged = "";
		if (tempMessage != null) {
			if (tempMessage.getMessage() != null) {
				// Only code 3 yields text; a null wrapper, a null message or any other code
				// returns the empty string.
				if (tempMessage.getMessage().getCode() == 3) {
					passChanged = tempMessage.getMessage().getText();
				}
			}
		}
		return passChanged;
	}

	public static void dismissLoadingDialog(Activity activity) {
		try {
			FragmentTransaction transaction = ((FragmentActivity) activity)
					.getSupportFragmentManager().beginTransaction();
			Fragment progress = ((FragmentActivity) activity)
					.getSupportFragmentManager().findFragmentByTag(
							"progress_dialog");
			// The transaction commits only when a dialog was found, and the state-loss variant
			// lets it run after the activity has saved its state.
			if (progress != null) {
				transaction.remove(progress);
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
		}
	}

	public static boolean isChanged() {
		return isChanged;
	}

	public static void setChanged(boolean changed) {
		isChanged = changed;
	}

	public static void showHeap(String tag) {
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		// Logs the runtime's total heap size under the fixed tag "heap".
		MyLog.v("heap", String.valueOf(Runtime.getRuntime().totalMemory()));
	}

	public static void showLoadingDialog(Activity activity) {
		try {
			FragmentTransaction transaction = ((FragmentActivity) activity)
					.getSupportFragmentManager().beginTransaction();
			Fragment progress = ((FragmentActivity) activity)
					.getSupportFragmentManager().findFragmentByTag(
							"progress_dialog");
			// Removing the old dialog in the same transaction that shows the new one keeps at most
			// one fragment under this tag.
			if (progress != null) {
				transaction.remove(progress);
			}
			ProgressDialogFragment progressDialogFragment = ProgressDialogFragment
					.newInstance();
			progressDialogFragment.show(transaction, "progress_dialog");
		} catch (Exception e) {
		}
	}

	public static void showLoadingDialog(FragmentActivity activity, String text) {
		try {
			FragmentTransaction transaction = activity
					.getSupportFragmentManager().beginTransaction();
			Fragment progress = activity.getSupportFragmentManager()
					.findFragmentByTag("progress_dialog");
			if (progress != null) {
				transaction.remove(progress);
			}
			ProgressDialogFragment progressDialogFragment = ProgressDialogFragment
					.newInstance(text);
			progressDialogFragment.show(transaction, "progress_dialog");
		} catch (Exception e) {
		}
	}

	public static ResponseListener loginListener = new ResponseListener() {
		@Override
		public void onResult(Object result, String stringError) {
			Login tempLogin = (Login) result;
			// The login is stored globally and marked as logged in only for a non-null result
			// without an error; otherwise the existing state is left unchanged.
			if (tempLogin != null) {
				if (tempLogin.getError() == null) {
					Login.setLogin(tempLogin);
					Login.setLogged(true);
				}
			}
		}
	};
}
