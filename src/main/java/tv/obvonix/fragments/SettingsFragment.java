/*
 * Shows the top-level settings list and routes its controls. The subscription button opens the
 * site URL from resources in an external viewer through ACTION_VIEW. The change-settings button
 * opens ChangeSettingFragment, either in the side pane when it exists and is visible, or in place
 * of this fragment with a back stack entry. A long press on the label sends a report through
 * BugSense tagged with the current login name. mDualPane must be set in onActivityCreated before
 * any click reaches showDetails().
 */
package tv.obvonix.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import tv.obvonix.R;
import tv.obvonix.entities.login.Login;
import tv.obvonix.util.GudzonTVReportException;
import tv.obvonix.util.MyLog;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SettingsFragment";

    /**
     * True only when the change_settings_fragment frame exists in the activity and is VISIBLE.
     */
    private boolean mDualPane;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    /**
     * In single-pane mode it replaces this fragment's own container, and the back stack entry
     * returns the user here.
     */
    private void showDetails() {
        if (mDualPane) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.change_settings_fragment, new ChangeSettingFragment()).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().replace(getId(), new ChangeSettingFragment()).addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    private void update() {
        // Both buttons share this fragment as their click handler, and onClick tells them apart by
        // view id.
        getView().findViewById(R.id.subscription).setOnClickListener(this);
        getView().findViewById(R.id.change_setting).setOnClickListener(this);
        getView().findViewById(R.id.gudzon_label).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Sets the user identifier before sending, so the report carries the login name.
                BugSenseHandler.setUserIdentifier(Login.getLoginName());
                BugSenseHandler.sendException(new GudzonTVReportException("Gudzon Report"));
                Toast.makeText(getActivity(), "Отчет отправлен", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so the view may still treat
                // the release as a normal click.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View settingsDetailsFrame = getActivity().findViewById(R.id.change_settings_fragment);
        mDualPane = settingsDetailsFrame != null && settingsDetailsFrame.getVisibility() == View.VISIBLE;
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_setting:
                showDetails();
                break;

            case R.id.subscription:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site))));
                break;

            // Ids other than the two registered buttons are ignored.
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }
}
