/*
 * Starts a Glide request for a task's URL aimed at the task's own view and relays Glide's success
 * or failure to the task's optional callback. Nothing is kept between loads; everything a load
 * needs travels in its ImageLoadTask.
 */
package lib.gif.ui.core.loader.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import lib.gif.ui.core.loader.ImageLoadCallback;
import lib.gif.ui.core.loader.ImageLoadTask;

/**
 * Loads a task's (animated) image URL into its view with Glide and reports the outcome to the
 * task's callback on the main thread.
 */
public class ImageLoader {

    public static <V extends ImageView, D> void load(Context context, final ImageLoadTask<V, D> task) {
        // Glide ties the request to the given context's lifecycle, and into() replaces any earlier
        // request on the same view, so a recycled cell does not receive a stale image.
        Glide.with(context).load(task.getUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ImageLoadCallback<V, D> callback = task.getCallback();
                if (callback != null) {
                    callback.onLoadFailed(task.getView(), null);
                }
                // Returning false leaves Glide to handle the failure on the view as it normally
                // would.
                return false;
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ImageLoadCallback<V, D> callback = task.getCallback();
                if (callback != null) {
                    callback.onLoadSucceeded(task.getView(), (D) resource);
                }
                // Returning false lets Glide still put the image into the view; the callback only
                // observes.
                return false;
            }
        }).into(task.getView());
    }
}
