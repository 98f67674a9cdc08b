/*
 * Subclass that only forwards the spacing in pixels, so both screens space their items
 * identically.
 */
package lib.app.gif.search.core.ui.decoration;

/**
 * The same spacing as the GIF tab's, under the name the search screen uses.
 */
public class SpacingItemDecoration extends lib.search.gif.main.ui.list.decoration.SpacingItemDecoration {

    public SpacingItemDecoration(int spacingPx) {
        super(spacingPx);
    }
}
