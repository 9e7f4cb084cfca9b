/*
 * Builds Disposables. disposed() returns the shared instance that already reports disposed, which
 * HandlerWorker hands back after disposal. empty() and fromRunnable() each give a new wrapper that
 * runs its Runnable on disposal, a no-op for empty().
 */
package rx.disposables;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

public abstract class Disposables {
    public static Disposable disposed() {
        return EmptyDisposable.INSTANCE;
    }

    public static Disposable empty() {
        return fromRunnable(Functions.EMPTY_RUNNABLE);
    }

    public static Disposable fromRunnable(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
