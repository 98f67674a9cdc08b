/*
 * Draws one rating star and animates it being checked. Up to three layers are drawn: an expanding,
 * fading ring while glowAnimator runs, the base star bitmap (shrunk and faded while shrinkAnimator
 * exists), and, when checked, a second bitmap scaled and faded by pulseAnimator.
 * animateCheck(true, true) starts all three animators. Any other call sets checked at once,
 * cancels and drops the animators, and redraws.
 */
package com.renrevan.lovestickerswautils.weiget.review;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.renrevan.happylove.R;

public class StarView extends View{

    public boolean checked = false;
    public Bitmap starBitmap;
    public Bitmap glowBitmap;
    public Paint bitmapPaint;
    public ValueAnimator pulseAnimator;
    public ValueAnimator shrinkAnimator;
    public ValueAnimator glowAnimator;
    public Paint glowPaint;
    public StarAnimationEndListener endListener;
    /**
     * Both bitmaps are decoded once per view and reused on every draw.
     */
    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        starBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dc);
        glowBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.db);
        bitmapPaint = new Paint();
        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public class InvalidateListener implements ValueAnimator.AnimatorUpdateListener {

        public StarView star;
        public InvalidateListener(StarView star) {
            this.star = star;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            star.invalidate();
        }
    }

    public class ScaleUpListener extends AnimatorListenerAdapter {
        public StarView star;

        public ScaleUpListener(StarView star) {
            this.star = star;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    }

    public class ScaleDownListener extends AnimatorListenerAdapter {
        public StarView star;

        public ScaleDownListener(StarView star) {
            this.star = star;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    }

    public final void drawCentered(Canvas canvas, Bitmap bitmap, int alpha) {
        // Alpha is capped at 255 but has no floor. Offsets are integer halves of the size
        // difference, so a bitmap larger than the view gets negative offsets and is cropped evenly
        // on both sides.
        if (bitmap == null || canvas == null) {return;}
        alpha = alpha > 255 ? 255 : alpha;
        int left = (getWidth()-bitmap.getWidth())/2;
        int top = (getHeight()-bitmap.getHeight())/2;

        bitmapPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, left, top, bitmapPaint);
    }

    /**
     * checked is set first, so onDraw shows or hides the overlay bitmap from the next frame
     * whichever branch runs.
     */
    public void animateCheck(boolean check, boolean score) {
        checked = check;
        if(check && score){
            // Only pulseAnimator has an update listener, so its frames drive the redraws that also
            // read the ring and shrink values. OvershootInterpolator(4) carries the fraction to
            // about 1.38, so the scale peaks near 0.4 + 0.6 × 1.38 ≈ 1.23 before settling at 1.0.
            pulseAnimator = ValueAnimator.ofFloat(0.4f, 1.0f);
            pulseAnimator.addUpdateListener(new InvalidateListener(this));
            pulseAnimator.setDuration(1200);
            pulseAnimator.addListener(new ScaleUpListener(this));
            pulseAnimator.setInterpolator(new OvershootInterpolator(4));
            pulseAnimator.start();
            // shrinkAnimator ends after 400 ms but stays set, so onDraw keeps reading its final
            // value of 0.4. The base star therefore stays at 40% size and alpha (int)(0.4 × 157) =
            // 62 until the star is unchecked.
            shrinkAnimator = ValueAnimator.ofFloat(1f, 0.4f);
            shrinkAnimator.setDuration(400);
            shrinkAnimator.addListener(new ScaleDownListener(this));
            shrinkAnimator.setInterpolator(new OvershootInterpolator(2));
            shrinkAnimator.start();
            glowAnimator = ValueAnimator.ofFloat(0.4f, 1.2f);
            glowAnimator.setDuration(1200);
            glowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel() also dispatches onAnimationEnd, so this also runs for a
                    // cancelled glow. The stored listener is cast to StarEndCallback to read its
                    // flag, controller and target star.
                    if (endListener != null) {
                        StarRatingController.StarEndCallback callback = (StarRatingController.StarEndCallback) endListener;
                        if (callback.notifyOnEnd) {
                            StarRatingController controller = callback.controller;
                            if (!controller.animating) {
                                // once the intro sweep is done, clear the stars and wiggle the last one
                                controller.clearStars();
                                controller.rotateAnimator = ObjectAnimator.ofFloat(callback.lastStar, "rotation", 20f, -20f, 20f, -20f, 0f);
                                controller.rotateAnimator.setDuration(2000);
                                controller.rotateAnimator.start();
                            }
                        }
                    }
                    // Dropping the reference stops onDraw from painting the ring after the glow
                    // ends.
                    glowAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            glowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            glowAnimator.start();
        }
        else {
            // setCheck(true) also comes here, so it shows the overlay at full size and alpha 157
            // at once and stops any animation in progress.
            if(pulseAnimator != null){
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
            if(shrinkAnimator != null){
                shrinkAnimator.cancel();
                shrinkAnimator = null;
            }
            if (glowAnimator != null) {
                glowAnimator.cancel();
                glowAnimator = null;
            }
            // postInvalidate allows the redraw request to come from a thread other than the UI
            // thread.
            postInvalidate();
        }
    }

    public void setPosition(int position) {
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;

        if (glowAnimator != null) {
            float glow_scale = (float) glowAnimator.getAnimatedValue();
            // The radius is half the shorter side times the animated scale, so at the peak of 1.2
            // the ring reaches 20% past the nearest edges.
            float max_radius = (getWidth() > getHeight() ?
                    getHeight() : getWidth())/2;
            float radius = max_radius * glow_scale;
            // Alpha falls as the ring grows. For example, scale 0.6 gives (int)(0.5*255)=127,
            // times 2 = 254, and scale 1.2 gives 0; below 0.6 it stays at 255.
            glowPaint.setAlpha(Math.min(255, (int) ((1.2f - glow_scale) / 1.2f * 255f) * 2));
            int center_color = 0x66FFDA21;
            int border_color = 0xCCFFDA21;

            Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
            // With null positions the three colors are spread evenly. The inner half is the center
            // color, and the outer half blends toward the same RGB with a higher alpha byte.
            RadialGradient radial_grad = new RadialGradient(getWidth()/2, getHeight()/2,
                     radius, new int[] {center_color, center_color, border_color},
                    null, tile_mode);
            glowPaint.setShader(radial_grad);
            canvas.drawCircle(getWidth()/2, getHeight()/2, radius, glowPaint);
        }

        boolean scaleDown = false;
        int starBitmapAlphaMax = 157;
        int starBitmapAlpha = 255;
        // The save/restore pair limits the shrink scale to the base star; the overlay is scaled
        // separately below.
        if(shrinkAnimator != null) {
            float shrink_scale = (float) shrinkAnimator.getAnimatedValue();
            starBitmapAlpha = (int)(shrink_scale * starBitmapAlphaMax);
            canvas.save();
            scaleDown = true;
            canvas.scale(shrink_scale, shrink_scale, getWidth()/2, getHeight()/2);
        }
        drawCentered(canvas, starBitmap, starBitmapAlpha);
        if (scaleDown){canvas.restore();}

        int glowBitmapAlphaMax = 157;
        int glowBitmapAlpha = 157;
        if(pulseAnimator != null) {
            float pulse_scale = (float) pulseAnimator.getAnimatedValue();
            // Overlay alpha follows the pulse: 0.4 gives 62, 1.0 gives 157, and the overshoot near
            // 1.23 gives about 192, under drawCentered's 255 cap.
            glowBitmapAlpha = (int)(pulse_scale * glowBitmapAlphaMax);
            canvas.scale(pulse_scale, pulse_scale, getWidth()/2, getHeight()/2);
        }
        if (checked) {
            drawCentered(canvas, glowBitmap, glowBitmapAlpha);
        }
    }

    public void setCheck(boolean check) {
        animateCheck(check, false);
    }

    public void setOnAnimationEnd(StarAnimationEndListener listener) {
        endListener = listener;
    }

    /**
     * Declares no methods; StarView reads the stored listener only as a
     * StarRatingController.StarEndCallback.
     */
    public interface StarAnimationEndListener {
    }
}
