/*
 * Collects Disposables so they can be disposed together, and can be used from several threads. The
 * volatile disposed flag is checked before and again inside a lock on this object, and the set of
 * resources is only touched under that lock. Once disposed the container stays disposed, and any
 * Disposable added afterwards is disposed immediately instead of stored. Disposal takes the set
 * out under the lock, disposes its members outside it, and then reports their failures together.
 */
package rx.disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    OpenHashSet resources;

    volatile boolean disposed;

	public CompositeDisposable() {
	}

	@Override
	public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet set = resources;
                    if (set == null) {
                        set = new OpenHashSet();
                        resources = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }

        // reached here only if disposed == true
        d.dispose();
        return false;
	}

	/**
	 * remove() disposes the item only if it was actually held; delete() detaches it without
	 * disposing.
	 */
	@Override
	public boolean remove(Disposable d) {
	    if (delete(d)) {
	        d.dispose();
	        return true;
        }
        return false;
	}

	@Override
	public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "disposables is null");
        if (disposed) {
	        return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet set = resources;
            return set != null && set.remove(d);
        }
	}

	@Override
	public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            // Clearing the field under the lock hands the set to this thread alone, so disposing
            // outside the lock cannot race an add or delete.
            resources = null;
        }

        dispose(set);
	}

	public boolean isDisposed() {
		return disposed;
	}

    void dispose(OpenHashSet set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        // The instanceof check also skips any null slot returned by keys().
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown at once; others are collected so every remaining
                    // item is still disposed. Then a single error is rethrown alone, and two or
                    // more as a CompositeException.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
