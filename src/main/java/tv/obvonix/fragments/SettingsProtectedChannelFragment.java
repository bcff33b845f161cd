/*
 * Changes the protected-channel password on the server and mirrors it locally once the server
 * accepts it. A click reads the old and new passwords, keeps the new one in a field, and starts
 * SetNewPasswordTask with this fragment as its ResponseListener. onResult later checks the reply:
 * an error string, a missing result, a server error or a failed Utility.checkPass each show a
 * message. Only on success is the new password written to the "protectedPass" preference and to
 * ApplicationConfiguration.
 */
package tv.obvonix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.obvonix.R;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.TempMessage;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.SetNewPasswordTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

public class SettingsProtectedChannelFragment extends BaseFragment implements ResponseListener {

    private static final String TAG = "SettingsProtectedChannelFragment";

    /**
     * Carries the typed password from the click to the async onResult; a second click before the
     * reply arrives overwrites it.
     */
    private String newPassword;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    private void update() {

        final EditText newPasswordEdit = (EditText) getView().findViewById(R.id.ch_password);

        final EditText oldPasswordEdit = (EditText) getView().findViewById(R.id.ch_old_password);

        getView().findViewById(R.id.ch_remember).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read at click time, not when update() runs, so later edits are
                // picked up.
                newPassword = newPasswordEdit.getText().toString();
                new SetNewPasswordTask(SettingsProtectedChannelFragment.this, getActivity(), oldPasswordEdit.getText().toString(),
                        newPassword).startTask();

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_settings_new_protected_layout, container, false);
    }

    @Override
    public void onResult(Object result, String errorString) {
        // The reply can arrive after the fragment has left its activity, when getActivity() and
        // getString() would not be usable.
        if (!isAdded())
            return;

        // A non-empty error string takes priority over any result object; the tasks pass "" on
        // success.
        if (!errorString.isEmpty()) {
            showToastMessage(errorString, true);
            return;
        }

        // A null result means no usable reply, which leads to the server_response_corr message.
        TempMessage tm = (TempMessage) result;
        if (tm != null) {
            if (tm.getError() == null) {

                // A null from checkPass counts as a rejected change, so nothing is stored.
                if (Utility.checkPass(tm) != null) {

                    SharedPreferences.Editor ed = getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE).edit();
                    ed.putString("protectedPass", newPassword);
                    ed.commit();
                    // Both the stored preference and the in-memory configuration are updated, so
                    // the new password applies now and after a restart.
                    ApplicationConfiguration.getInstance().setProtectedPassword(newPassword);

                    showToastMessage("Пароль изменен", true);
                } else {
                    showToastMessage("Пароль не изменен", true);
                }

            } else {
                // The server's error is turned into a user message by Utility.checkError.
                showToastMessage(Utility.checkError(tm.getError(), getActivity()), true);
            }
        } else {
            showToastMessage(getString(R.string.server_response_corr), true);
        }

    }
}
