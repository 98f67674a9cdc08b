package lib.gif.ui.core.util;

/**
 * The same helpers as lib.core.android.base's, under the name the search screens use.
 */
public class LayoutManagerUtils extends lib.core.android.base.util.LayoutManagerUtils {
}
