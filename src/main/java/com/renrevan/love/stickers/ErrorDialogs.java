/*
 * Holds dialog fragments that report problems; the title and message go in through the fragment
 * arguments.
 */
package com.renrevan.love.stickers;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrevan.happylove.R;

public class ErrorDialogs {

  /**
   * Shows a validation message under the given title, with an OK button that closes it.
   */
  public static class ValidationErrorDialog extends DialogFragment {
    private static final String ARG_TITLE_ID = "title_id";
    private static final String ARG_MESSAGE = "message";

    public static ValidationErrorDialog newInstance(int titleResId, String message) {
      ValidationErrorDialog dialog = new ValidationErrorDialog();
      // Arguments carry the title and message rather than fields, because the system restores
      // arguments when it recreates the fragment through its no-argument constructor.
      Bundle arguments = new Bundle();
      arguments.putInt(ARG_TITLE_ID, titleResId);
      arguments.putString(ARG_MESSAGE, message);
      dialog.setArguments(arguments);
      return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // requireArguments throws if newInstance was bypassed. The OK button's null listener still
      // closes the dialog, since AlertDialog buttons dismiss it by default.
      return new AlertDialog.Builder(requireActivity())
          .setTitle(requireArguments().getInt(ARG_TITLE_ID))
          .setMessage(requireArguments().getString(ARG_MESSAGE))
          .setPositiveButton(R.string.ok, null)
          .create();
    }
  }
}
