/*
 * Supplies one Rx scheduler that posts work to the Android main thread's looper. It is built
 * lazily and passed through the RxAndroidPlugins hooks both when first created and on every
 * mainThread() call, so a registered hook can substitute it.
 */
package android.scheduling;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.Scheduler;

public abstract class AndroidSchedulers {
    private static final Scheduler scheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            return MainSchedulerHolder.scheduler;
        }
    });

    /** A {@link Scheduler} which executes actions on the Android main thread. */
    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(scheduler);
    }

    private static abstract class MainSchedulerHolder {
        /**
         * The holder class is initialized only when the Callable above first reads it, and JVM
         * class initialization makes that creation happen once; false leaves the posted messages
         * synchronous.
         */
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
