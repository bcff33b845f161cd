/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment so a fragment manager can show and
 * dismiss it; newInstance(String) stores the message in the arguments, so it is kept when the
 * fragment is recreated.
 */
package tv.obvonix.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment
{
    public static ProgressDialogFragment newInstance()
    {
        return new ProgressDialogFragment();
    }

    public static ProgressDialogFragment newInstance(String msg)
    {
        ProgressDialogFragment frag = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", msg);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        Bundle args = getArguments();
        // Without a message argument, as with the no-argument newInstance, the text is Loading...
        if (args != null && args.containsKey("message"))
            dialog.setMessage(args.getString("message"));
        else
            dialog.setMessage("Loading...");

        dialog.setIndeterminate(true);
        return dialog;
    }
}
