/*
 * Wraps work posted for a screen, so that the waiting runnable does not keep its target from being
 * collected and the work is skipped once it has been.
 */
package lib.core.android.base.task;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its target weakly and runs onRun only while the target is still there.
 */
public abstract class TargetRunnable<T> implements Runnable {
    private final WeakReference<T> target;

    public TargetRunnable(T target) {
        this.target = new WeakReference<>(target);
    }

    public abstract void onRun(T target);

    @Override
    public void run() {
        // The reference is read once into a local, so the target cannot vanish between the null
        // check and onRun.
        T t = target.get();
        if (t != null) {
            onRun(t);
        }
    }
}
