/*
 * Holds the rating dialog's views and the current star count, and turns star taps into UI state.
 * StarClickListener changes rating and each star's checked look, then calls applyRatingState.
 * applyRatingState syncs the controller, sets the rate button's label and enabled state, and swaps
 * the header icon. openStore launches the store page described by a RatingOptions;
 * applyRatingState calls it only for five stars when storeOnFive is set. All views except icon are
 * used without null checks, so they must be assigned before any star is tapped.
 */
package com.renrevan.lovestickerswautils.weiget.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RatingViews {
    public TextView rateButton;
    public StarView star1;
    public StarView star2;
    public StarView star3;
    public StarView star4;
    public StarView star5;
    public ImageView icon;
    public LinearLayout buttonBar;
    public StarRatingController controller;
    /**
     * First tries the store URL restricted to storePackage. If starting that throws, it retries
     * without the restriction and with FLAG_ACTIVITY_NEW_TASK, so any app that handles the URL can
     * open it and a non-Activity context can start it. A second failure is printed and swallowed.
     */
    public static void openStore(Context context, RatingOptions options) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(options.storeUrl));
            // An empty storePackage skips the restriction and lets the system pick the handler.
            if (!TextUtils.isEmpty(options.storePackage)) intent.setPackage(options.storePackage);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(options.storeUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public interface RatingCallback {

    }

    public class StarClickListener implements View.OnClickListener {

        public RatingOptions options;
        public RatingCallback callback;

        public StarClickListener(RatingOptions options, RatingCallback callback) {
            this.options = options;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Taps are handled only while enabled is false or askOnFive is true. Tapping the star
            // that matches the current rating lowers rating by one and unchecks only that star.
            // Tapping any other star sets rating to its position and checks it and every star
            // before it. For example, at rating 3, tapping the third star gives 2, and tapping the
            // fifth gives 5 with all five checked.
            if(!options.enabled || options.askOnFive) {
                if(id == R.id.kp) {
                    if(rating == 1) {
                        rating = 0;
                        star1.setCheck(false);
                        applyRatingState(RatingViews.this, v.getContext(), options, false, callback);
                    } else {
                        rating = 1;
                        star1.setCheck(true);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                }
                else if(id == R.id.kq) {
                    if(rating == 2) {
                        rating = 1;
                        star2.setCheck(false);
                        applyRatingState(RatingViews.this, v.getContext(), options, false, callback);
                    } else {
                        rating = 2;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                }
                else if(id == R.id.kr) {
                    if(rating == 3) {
                        rating = 2;
                        star3.setCheck(false);
                        applyRatingState(RatingViews.this, v.getContext(), options, false, callback);
                    } else {
                        rating = 3;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                }
                else if(id == R.id.ks) {
                    if(rating == 4) {
                        rating = 3;
                        star4.setCheck(false);
                    } else {
                        rating = 4;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(false);
                    }
                }
                else if(id == R.id.kt) {
                    if(rating == 5) {
                        rating = 4;
                        star5.setCheck(false);
                    } else {
                        rating = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                }
                else {
                    // A view id that is not one of the five stars returns without touching rating
                    // or the UI.
                    return;
                }
                // Runs after every star branch, so the controller, button and icon follow the new
                // rating.
                applyRatingState(RatingViews.this, v.getContext(), options, false, callback);
            }
        }
    }

    /**
     * Number of stars chosen, from 0 to 5, where 0 means none; the click branches keep it in that
     * range.
     */
    public int rating = 0;

    /**
     * Maps rating to a controller index one lower, a button label and an icon. Rating 5 gives
     * rate_on_play and star5, and 4 keeps the defaults rate and star4. Rating 3 uses star3, while
     * 2 and 1 use star2. At 0 no case matches, so the controller is left as it was.
     */
    public static void applyRatingState(RatingViews ratingViews, Context context, RatingOptions options, boolean initial, RatingCallback callback) {
        int text = R.string.rate;
        int icon = R.drawable.star4;
        switch (ratingViews.rating) {
            case 5:
                ratingViews.controller.setRating(4);
                text = R.string.rate_on_play;
                icon = R.drawable.star5;
                break;
            case 4:
                ratingViews.controller.setRating(3);
                break;
            case 3:
                ratingViews.controller.setRating(2);
                icon = R.drawable.star3;
                break;
            case 2:
                ratingViews.controller.setRating(1);
                icon = R.drawable.star2;
                break;
            case 1:
                ratingViews.controller.setRating(0);
                icon = R.drawable.star2;
                break;
            default:
                break;
        }
        // At 0 the button is disabled but keeps its old text. Both views go to full opacity
        // whether or not a rating is set, so after the first applied tap they no longer show the
        // dimmed start state.
        if(ratingViews.rating == 0) {
            ratingViews.rateButton.setEnabled(false);
            ratingViews.rateButton.setAlpha(1f);
            ratingViews.buttonBar.setAlpha(1f);
        } else {
            ratingViews.rateButton.setText(text);
            ratingViews.rateButton.setEnabled(true);
            ratingViews.rateButton.setAlpha(1f);
            ratingViews.buttonBar.setAlpha(1f);
            if(options.storeOnFive && ratingViews.rating == 5) {
                openStore(context,options);
                // The rated flag and a SELECT_CONTENT analytics event are recorded after openStore
                // returns, whether or not it managed to start an activity, and only when a
                // callback was supplied.
                if(callback != null) {
                    StickerShare.setRated(context, true);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AppRate_new");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Like");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Review");
                    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        }

        if(ratingViews.icon != null) {
            ratingViews.icon.setAlpha(1f);
            ratingViews.icon.setImageResource(icon);
        }
    }


    /**
     * This is an inner, non-static class, so instances are made through a RatingViews object, as
     * in ratingViews.new RatingOptions().
     */
    class RatingOptions {
        public boolean enabled = false;
        public boolean askOnFive = false;
        public boolean storeOnFive = false;
        public String storeUrl = "";
        public String storePackage = "com.android.vending";
    }
}
