/*
 * Null-tolerant emptiness check for lists.
 */
package lib.core.android.base.util;

import java.util.List;

public class ListUtils {

    /** True for null or empty. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
