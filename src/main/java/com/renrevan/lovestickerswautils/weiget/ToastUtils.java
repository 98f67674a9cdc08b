/*
 * Shows toasts centred on screen, from either a string resource or plain text.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int stringId, int duration) {
        showToastText(context, context.getText(stringId), duration);
    }

    public static void showToastText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Gravity with zero offsets places the toast in the middle rather than at its default
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
