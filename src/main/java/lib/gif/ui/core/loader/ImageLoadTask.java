/*
 * Holds the view and URL for one load, both fixed at construction, while the callback stays
 * optional.
 */
package lib.gif.ui.core.loader;

import android.widget.ImageView;

/**
 * An image URL to show in a view, with an optional callback for the outcome.
 */
public class ImageLoadTask<V extends ImageView, D> {
    private final V view;
    private final String url;
    private ImageLoadCallback<V, D> callback;

    public ImageLoadTask(V view, String url) {
        this.view = view;
        this.url = url;
    }

    public V getView() {
        return view;
    }

    public String getUrl() {
        return url;
    }

    public ImageLoadCallback<V, D> getCallback() {
        return callback;
    }

    /**
     * ImageLoader reads the callback only when the load ends, so one set after loading starts
     * still gets the outcome.
     */
    public void setCallback(ImageLoadCallback<V, D> callback) {
        this.callback = callback;
    }
}
