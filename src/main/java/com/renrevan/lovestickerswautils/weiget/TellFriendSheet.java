/*
 * Shows a bottom sheet from the tell_friend layout whose share control sends an ACTION_SEND
 * plain-text intent and then closes the sheet. The shared text is a localized message, a newline
 * and the app's store page address, built in shareApp on each tap.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrevan.happylove.R;

public class TellFriendSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    public static TellFriendSheet newInstance() {
        return new TellFriendSheet();
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBodyText = getString(R.string.tell_friend_text) + "\n" + "https" + "://" + "play.google.com/store/apps/details?id=com.renrevan.happylove";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(shareIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.tell_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tell_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(v);
            }
        });
    }

    public void onShareClick(View view) {
        shareApp();
        // Dismissal comes after startActivity, so the share target is launched before the sheet
        // goes away.
        dismiss();
    }
}
