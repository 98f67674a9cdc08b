/*
 * Lets presenters and callbacks reach a screen's Context through one interface.
 */
package lib.core.android.base.view;

import android.content.Context;

/**
 * A screen that hands out its Context.
 */
public interface BaseView {
    Context getContext();
}
