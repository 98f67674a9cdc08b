/*
 * Outcome of one image load; ImageLoader always passes null as errorDrawable.
 */
package lib.gif.ui.core.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoadCallback<V extends ImageView, D> {

    void onLoadFailed(V view, Drawable errorDrawable);

    void onLoadSucceeded(V view, D drawable);
}
