/*
 * Checks the app's CompositeDisposable and Disposables factories and its main-thread scheduler
 * under Robolectric, whose main looper runs posted work only when a test idles it. Each test
 * records the runs in a list or counter and then asserts how often each action ran and in what
 * order.
 */
package rx.disposables;

import android.os.Looper;
import android.scheduling.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Rx pieces: the disposables and the main-thread scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class RxPiecesTest {

    @Test
    public void compositeDisposesWhatItHoldsAndAnythingAddedLater() {
        List<String> runs = new ArrayList<>();
        CompositeDisposable composite = new CompositeDisposable();
        // fromRunnable wraps an action that runs on dispose; the runs list shows which wrapped
        // actions have fired.
        Disposable first = Disposables.fromRunnable(() -> runs.add("first"));
        Disposable second = Disposables.fromRunnable(() -> runs.add("second"));
        assertTrue(composite.add(first));
        assertTrue(composite.add(second));

        // delete takes second out of the composite without disposing it, so its action never runs
        // later.
        assertTrue(composite.delete(second));
        assertFalse(second.isDisposed());
        composite.dispose();
        // A second dispose runs nothing again: "first" appears once.
        composite.dispose();
        assertEquals(List.of("first"), runs);

        Disposable late = Disposables.fromRunnable(() -> runs.add("late"));
        // Once the composite is disposed, add returns false and disposes the newcomer at once, so
        // its action runs right away.
        assertFalse(composite.add(late));
        assertTrue(late.isDisposed());
        assertEquals(List.of("first", "late"), runs);
    }

    @Test
    public void disposablesRunTheirActionOnce() {
        int[] runs = {0};
        Disposable disposable = Disposables.fromRunnable(() -> runs[0]++);
        disposable.dispose();
        // The repeated dispose leaves the counter at 1.
        disposable.dispose();
        assertEquals(1, runs[0]);
        assertTrue(Disposables.disposed().isDisposed());
        // disposed() starts out disposed and empty() does not, though neither wraps an action.
        assertFalse(Disposables.empty().isDisposed());
    }

    @Test
    public void mainThreadRunsWorkOnTheMainLooperInTurn() {
        List<Looper> ran = new ArrayList<>();
        // Records the looper the work runs on, to prove it lands on the main thread and not merely
        // that it runs.
        AndroidSchedulers.mainThread().scheduleDirect(() -> ran.add(Looper.myLooper()), 100, TimeUnit.MILLISECONDS);
        // A null entry in ran would show that this cancelled task ran anyway.
        Disposable cancelled = AndroidSchedulers.mainThread().scheduleDirect(() -> ran.add(null));
        cancelled.dispose();

        shadowOf(Looper.getMainLooper()).idle();
        // Idling without moving the clock runs nothing: the first task still waits 100 ms and the
        // second was cancelled.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // After 100 ms of looper time only the delayed task has run, and it ran on the main
        // looper.
        assertEquals(List.of(Looper.getMainLooper()), ran);
    }
}
