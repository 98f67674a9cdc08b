/*
 * Shows a yes/no confirmation dialog whose message resource id and string parameter are kept in
 * the fragment arguments, so they survive recreation. newInstance stores both and onCreateDialog
 * reads them to build the dialog. A yes tap hands both back to the host activity through
 * ConfirmListener; a no tap does nothing beyond the dialog's own dismissal.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmDialogFragment extends DialogFragment {

    public static void onNegativeClick(DialogInterface dialogInterface, int pos) {
    }

    public static void onPositiveClick(final Activity activity, Bundle arguments,
                                       DialogInterface dialogInterface, int pos) {
        // A host that does not implement ConfirmListener is skipped silently, and the confirmation
        // is dropped.
        if (activity instanceof ConfirmListener) {
            ((ConfirmListener) activity).onConfirm(arguments.getInt("message"), arguments.getString("param"));
        }
    }

    /**
     * The message must be a string resource id, since onCreateDialog resolves it with getString.
     */
    public static ConfirmDialogFragment newInstance(final int message, final String param) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("message", message);
        arguments.putString("param", param);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final Bundle arguments = getArguments();
        // The same message id is returned to onConfirm as messageId, so one host can tell which of
        // several confirmations was answered.
        return new MaterialAlertDialogBuilder(activity)
                .setMessage(activity.getString(arguments.getInt("message")))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClick(activity, arguments, dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick(dialog, which);
                    }
                })
                .create();
    }

    public interface ConfirmListener {
        void onConfirm(int messageId, String param);
    }
}
