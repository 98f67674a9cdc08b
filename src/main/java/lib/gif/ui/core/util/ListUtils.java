package lib.gif.ui.core.util;

/**
 * The same helpers as lib.core.android.base's, under the name the search screens use.
 */
public class ListUtils extends lib.core.android.base.util.ListUtils {
}
