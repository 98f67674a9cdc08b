/*
 * Shows an alert whose message comes from a string resource id kept in the fragment arguments,
 * with a single button that only dismisses the dialog.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialog extends androidx.fragment.app.DialogFragment {
    /**
     * The int is later passed to setMessage as a resource id, so it must name a string resource.
     * Keeping it in the arguments lets a recreated fragment rebuild the same dialog.
     */
    public static MessageDialog newInstance(int msg) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putInt("msg", msg);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int msg = requireArguments().getInt("msg");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        builder.setMessage(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageDialog.this.dismiss();
            }
        });
        return builder.create();
    }
}
