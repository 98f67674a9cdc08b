/*
 * Shows a one-button message dialog and, if asked at creation, finishes the host activity once OK
 * is tapped. newInstance stores the message resource id and the finish flag in the arguments;
 * onCreateDialog reads them, and the OK listener passes them on to onOkClick.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class FinishDialogFragment extends DialogFragment {

    public static FinishDialogFragment newInstance(final int message, boolean finishActivity) {
        final FinishDialogFragment fragment = new FinishDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("message", message);
        arguments.putBoolean("finish", finishActivity);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static void onOkClick(Bundle arguments, Activity activity, DialogInterface dialogInterface, int pos) {
        // A missing finish flag reads as false, so the activity stays open.
        if (arguments.getBoolean("finish")) {
            activity.finish();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        return new MaterialAlertDialogBuilder(getActivity())
                .setMessage(getActivity().getString(arguments.getInt("message")))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is looked up at click time rather than captured, so it is
                        // the one attached when OK is tapped.
                        onOkClick(arguments, getActivity(), dialog, which);
                    }
                })
                .create();
    }
}
