/*
 * Builds the rating dialog. It wires five star views, a rate button and an icon into a RatingViews
 * holder, gives every star one shared StarClickListener, and hands the stars to a
 * StarRatingController. If no rating has been applied 1.2 seconds after the view is created, the
 * controller plays a star-by-star intro sweep. Tapping rate calls StickerShare.setRated, dismisses
 * the dialog and opens the app's store page.
 */
package com.renrevan.lovestickerswautils.weiget.review;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends androidx.fragment.app.DialogFragment {

    public static RateDialog newInstance(String tagForAnalytics) {
        RateDialog dialog = new RateDialog();
        dialog.setStyle(STYLE_NO_TITLE , 0);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so its background is made transparent here and
        // the window's default frame is not drawn behind the layout.
        Window window = requireDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RatingViews ratingViews = new RatingViews();
        ratingViews.icon = view.findViewById(R.id.ki);
        ratingViews.buttonBar = view.findViewById(R.id.h_);
        ratingViews.rateButton = view.findViewById(R.id.h9);
        TextView badgeTitle = view.findViewById(R.id.kn);
        // The button starts disabled at half opacity. applyRatingState enables it and restores
        // full opacity once a rating above zero is chosen.
        ratingViews.rateButton.setEnabled(false);
        ratingViews.rateButton.setAlpha(0.5f);
        ratingViews.buttonBar.setAlpha(0.5f);
        ratingViews.rateButton.setText(getContext().getString(R.string.rate).toUpperCase());
        ratingViews.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerShare.setRated(getContext(), true);
                dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https" + "://" + "play.google.com/store/apps/details?id=com.renrevan.happylove"));
                startActivity(intent);
            }
        });
        TextView msg = view.findViewById(R.id.ko);
        msg.setText(getContext().getString(R.string.thanks_for_us, getContext().getString(R.string.app_name)));
        RatingViews.RatingOptions options = ratingViews.new RatingOptions();
        // askOnFive set to true makes StarClickListener handle taps whatever enabled is.
        // storeOnFive set to false keeps a five-star tap from opening the store on its own.
        options.askOnFive = true;
        options.storeOnFive = false;
        options.storeUrl = "https" + "://" + "play.google.com/store/apps/details?id=" + getContext().getPackageName();
        options.storePackage = "com.android.vending";
        ratingViews.star1 = view.findViewById(R.id.kp);
        ratingViews.star2 = view.findViewById(R.id.kq);
        ratingViews.star3 = view.findViewById(R.id.kr);
        ratingViews.star4 = view.findViewById(R.id.ks);
        ratingViews.star5 = view.findViewById(R.id.kt);
        // The callback declares nothing, but it is non-null, and applyRatingState tests for that
        // before recording a five-star store open.
        RatingViews.StarClickListener listener = ratingViews.new StarClickListener(options, new RatingViews.RatingCallback() {
        });
        ratingViews.star1.setOnClickListener(listener);
        ratingViews.star2.setOnClickListener(listener);
        ratingViews.star3.setOnClickListener(listener);
        ratingViews.star4.setOnClickListener(listener);
        ratingViews.star5.setOnClickListener(listener);
        // List order must match star positions, with index 0 as star1 and index 4 as star5,
        // because setRating(rating - 1) checks every index up to the one given.
        List<StarView> starlist = new ArrayList<>();
        starlist.add(ratingViews.star1);
        starlist.add(ratingViews.star2);
        starlist.add(ratingViews.star3);
        starlist.add(ratingViews.star4);
        starlist.add(ratingViews.star5);
        ratingViews.controller = new StarRatingController(starlist);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ratingViews.controller.stars != null) {
                    // A selectedIndex below zero means no tap has applied a nonzero rating, so the
                    // sweep runs from index 0 to the last star with notifyOnEnd set.
                    if(ratingViews.controller.selectedIndex<0) {
                        // Resetting animating lets StarView's glow-end handler clear and rotate
                        // after the sweep. A later setRating sets it back to true, which stops
                        // that.
                        ratingViews.controller.animating = false;
                        ratingViews.controller.clearStars();
                        ratingViews.controller.animateStars(0, ratingViews.controller.stars.size() - 1, true);
                    }
                }
            }
        }, 1200);
    }
}
