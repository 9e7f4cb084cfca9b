package tw.org.miroria.android.brinetix.activity.playhymnal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import app.midi.MidiPlayerModule;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import tw.org.miroria.android.brinetix.MyApplication;

/**
 * Opens the hymn screen as the directory, search and play-list screens do, and clicks through the
 * one-second click throttle on a test clock.
 */
final class PlayHymnalScreen {

    private final TestScheduler clock = new TestScheduler();

    /**
     * Built before start: the throttle reads the computation scheduler when the screen is built,
     * and the player's MediaPlayer needs media info for the files it writes.
     */
    PlayHymnalScreen() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    PlayHymnalActivity start(int catalog, String number, int serial, int playType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayHymnalActivity.class)
                .putExtra("catalog", catalog)
                .putExtra("number", number)
                .putExtra("serial", serial)
                .putExtra("play_type", playType)
                .putExtra("play_loop", false);
        PlayHymnalActivity activity = Robolectric.buildActivity(PlayHymnalActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    void click(View view) {
        view.performClick();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MidiPlayerModule player() {
        return MyApplication.Companion.getInstance().getMidiPlayer();
    }

    static void finish() {
        RxJavaPlugins.reset();
    }
}
