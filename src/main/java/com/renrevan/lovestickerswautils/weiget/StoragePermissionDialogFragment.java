/*
 * Explains why read access to storage is needed and, on OK, asks the system for it. Cancel only
 * closes the dialog when the fragment was shown with the tag permissions_dialog_frg, and finishes
 * the host activity for any other tag.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.renrevan.happylove.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class StoragePermissionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setMessage(R.string.request_permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The behaviour follows the tag passed to show(), so each caller chooses
                        // it when showing the dialog.
                        if ("permissions_dialog_frg".equals(getTag())) {
                            dialog.dismiss();
                        } else {
                            onNegativeClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    public void requestStoragePermission(DialogInterface dialog, int which) {
        // The answer reaches the activity's onRequestPermissionsResult with request code 103.
        ActivityCompat.requestPermissions(getActivity(), new String[]{permission.READ_EXTERNAL_STORAGE}, 103);
    }

    public void onNegativeClick(DialogInterface dialogInterface, int pos) {
        Activity activity = getActivity();
        // The null check stops a cancel tap after detachment from throwing.
        if (getActivity() != null) {
            activity.finish();
        }
    }
}
