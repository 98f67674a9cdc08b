/*
 * Drives a row of StarViews in two ways. setRating checks a prefix of the stars at once and stops
 * any running sweep. animateStars checks the stars one at a time, posting each next step through a
 * Handler 160 ms later. When a sweep passes its last index, attachEndCallback puts a
 * StarEndCallback on the final star, and StarView's glow-end handler reads the animating flag to
 * decide whether to clear the row and rotate that star.
 */
package com.renrevan.lovestickerswautils.weiget.review;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class StarRatingController {
    public final List<StarView> stars;
    /**
     * Created with no Looper argument, so the controller must be built on a thread that has one,
     * such as the UI thread.
     */
    public final Handler handler = new StepHandler();
    /**
     * -1 means no rating has been applied; otherwise it holds the highest checked index.
     */
    public int selectedIndex = -1;
    public ObjectAnimator rotateAnimator;
    public boolean animating = false;

    public class StepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                animateStars(msg.arg1, msg.arg2, (boolean)msg.obj);
            }
        }
    }

    public class StarEndCallback implements StarView.StarAnimationEndListener {
        public final boolean notifyOnEnd;
        public final StarView lastStar;
        public StarRatingController controller;

        public StarEndCallback(StarRatingController controller, boolean notifyOnEnd, StarView lastStar) {
            this.notifyOnEnd = notifyOnEnd;
            this.lastStar = lastStar;
            this.controller = controller;
        }
    }

    public StarRatingController(List<StarView> stars) {
        this.stars = stars;
    }

    public final void clearStars() {
        if (stars != null) {
            for (StarView star : stars) {
                if(star != null){
                    star.setCheck(false);
                }

            }
        }
    }

    public final void attachEndCallback(boolean notifyOnEnd) {
        if (stars != null) {
            if (stars.size() > 0) {
                StarView lastStar = stars.get(stars.size() - 1);
                if (lastStar != null) {
                    lastStar.setOnAnimationEnd(
                            new StarEndCallback(this, notifyOnEnd, lastStar));
                }
            }
        }
    }

    public boolean setRating(int newScore) {
        if(selectedIndex == newScore) {
            return false;
        }
        selectedIndex = newScore;
        // animating is set before the stars are reset because resetting cancels their glow
        // animators. A cancelled animator still calls onAnimationEnd, where StarView clears and
        // rotates only while animating is false.
        handler.removeMessages(1);
        animating = true;
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
        for (int i = 0; i < stars.size(); i++)
        {
            stars.get(i).animateCheck(i <= newScore, false);
        }
        return true;
    }

    /**
     * For example, with five stars from 0 to 4, steps start at 0, 160, 320, 480 and 640 ms. The
     * message at 800 ms finds index 5 past the last, attaches the end callback and stops. The last
     * glow ends near 640 + 1200 = 1840 ms, after the callback is in place.
     */
    public final void animateStars(int start_index, int last_index, boolean notifyOnEnd) {
        if (last_index < start_index || stars == null || stars.size() <= start_index || start_index < 0) {
            attachEndCallback(notifyOnEnd);
            return;
        }
        StarView star = stars.get(start_index);
        if (star == null) {
            attachEndCallback(notifyOnEnd);
            return;
        }
        star.setPosition(start_index);
        star.animateCheck(true, true);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = start_index + 1;
        msg.arg2 = last_index;
        msg.obj = notifyOnEnd;
        handler.sendMessageDelayed(msg, 160);
    }
}
