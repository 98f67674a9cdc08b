/*
 * Host stand-in for android-gif-drawable's native part, which cannot load on the JVM: GifImageView
 * does not decode a resource or URI itself, so ImageView's own setImageResource/setImageURI shows it.
 */
package pl.droidsonroids.gif;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView view, Uri uri) {
        return false;
    }
}
