/*
 * Saves a protected-content password locally, with no server check. onActivityCreated finds the
 * password field and attaches the save button listener, which relies on onCreateView having
 * already inflated the layout. A click writes the text to the "GudzonTV" preferences under
 * "protectedPass", sets it in ApplicationConfiguration and shows a confirmation toast.
 */
package tv.obvonix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.obvonix.R;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.util.MyLog;

public class SettingsProtectedFragment extends BaseFragment {

    private static final String TAG = "SettingsProtectedFragment";

    /**
     * Looked up in onActivityCreated and read on each save click.
     */
    private EditText password;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        password = (EditText) getView().findViewById(R.id.ch_password);
        getView().findViewById(R.id.ch_remember).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the same key the channel password screen writes, so whichever screen
                // saves last wins; empty text is stored as is.
                getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE).edit()
                        .putString("protectedPass", password.getText().toString()).commit();
                // Keeps the running app in step with the stored value without re-reading
                // preferences.
                ApplicationConfiguration.getInstance().setProtectedPassword(password.getText().toString());
                showToastMessage(getString(R.string.password_accepted), true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_settings_protected_layout, container, false);
    }
}
