/*
 * Base type whose stickers report unlocked unless a subclass overrides isLocked.
 */
package com.renrevan.love.sticker;

public abstract class StickerBase {
    public boolean isLocked()
    {
        return false;
    }
}
