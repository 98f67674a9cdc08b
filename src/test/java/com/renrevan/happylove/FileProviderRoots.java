/*
 * Clears FileProvider's static root cache so the next URI lookup builds roots from the current
 * test's folders.
 */
package com.renrevan.happylove;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** FileProvider keeps the roots of its first use in a static map, while each test has its own data folder. */
public final class FileProviderRoots {
    private FileProviderRoots() {
    }

    public static void forget() {
        try {
            // The private static field is read with a null receiver. If the field is absent, the
            // reflective failure surfaces as AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
