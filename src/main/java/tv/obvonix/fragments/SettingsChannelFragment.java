/*
 * Builds the channel settings screen: two buttons open the protected-channel password change
 * screen and the protected password entry screen, and a toggle stores the "oneSection" flag in the
 * "GudzonTV" preferences. onActivityCreated first decides whether the activity shows a separate,
 * visible details pane, then calls update() to attach the listeners. update() relies on getView(),
 * so it must run after onCreateView has inflated the layout. In dual-pane mode the chosen screen
 * fills the details container with no back stack entry; otherwise it takes this fragment's own
 * container and goes on the back stack, so Back returns here.
 */
package tv.obvonix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import tv.obvonix.R;
import tv.obvonix.util.MyLog;

public class SettingsChannelFragment extends BaseFragment {

    private static final String TAG = "SettingsChannelFragment";

    /**
     * Set once in onActivityCreated and read by both button listeners when they pick a target
     * container.
     */
    private boolean mDualPane;

    /**
     * Only logs the hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MyLog.i(TAG, "setUserVisibleHint = " + isVisibleToUser);
    }

    /**
     * Wires all three controls; it is called only from onActivityCreated, once the view exists.
     */
    private void update() {
        getView().findViewById(R.id.ch_protected_change).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDualPane) {
                            getFragmentManager().beginTransaction().replace(R.id.settings_protected_channel_fragment,
                                    new SettingsProtectedChannelFragment()).commitAllowingStateLoss();
                        } else {
                            // getId() is the id of the container holding this fragment, so the new
                            // screen takes its place, and addToBackStack(null) lets Back bring
                            // this list back.
                            getFragmentManager().beginTransaction().replace(getId(),
                                    new SettingsProtectedChannelFragment()).addToBackStack(null)
                                    .commitAllowingStateLoss();
                        }
                    }
                });

        getView().findViewById(R.id.ch_protected).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same choice as the other button, but the dual-pane target is
                        // settings_protected_fragment, the pane whose presence set mDualPane.
                        if (mDualPane) {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.settings_protected_fragment, new SettingsProtectedFragment())
                                    .commitAllowingStateLoss();
                        } else {
                            getFragmentManager().beginTransaction().replace(getId(), new SettingsProtectedFragment())
                                    .addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                });

        ToggleButton tb = (ToggleButton) getView().findViewById(R.id.ch_one_section);
        // A missing key shows the toggle checked, as TVFragment reads it.
        tb.setChecked(getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE).getBoolean(
                "oneSection", true));
        // The listener is attached after setChecked, so restoring the stored value does not
        // trigger a write.
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed = getActivity().getSharedPreferences("GudzonTV", Context.MODE_PRIVATE).edit();
                ed.putBoolean("oneSection", isChecked);
                // commit() writes synchronously, so the new value is on disk before the listener
                // returns.
                ed.commit();

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View settingsDetailsFrame = getActivity().findViewById(R.id.settings_protected_fragment);
        // Missing frame (null) or a frame that is GONE or INVISIBLE both give single-pane mode.
        mDualPane = settingsDetailsFrame != null && settingsDetailsFrame.getVisibility() == View.VISIBLE;
        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.change_settings_channels_layout, container, false);
    }
}
