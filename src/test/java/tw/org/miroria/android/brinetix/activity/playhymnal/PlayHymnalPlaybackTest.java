package tw.org.miroria.android.brinetix.activity.playhymnal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import midi.event.ChannelEvent;
import midi.event.ControllerEvent;
import midi.event.MidiEvent;
import midi.event.ProgramChange;
import midi.file.MidiFile;
import midi.file.MidiTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import tw.org.miroria.android.hymnsdrm.R;

/**
 * Issue 7: playing from the hymn screen. Every part "plays" for two seconds of the main looper's
 * clock under the shadow MediaPlayer (PlayHymnalScreen's media info), then completes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHymnalPlaybackTest {

    private final PlayHymnalScreen screen = new PlayHymnalScreen();

    @Before
    public void setUp() {
        // Frames (the list's smooth scrolls) then wait for the clock instead of moving it.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets the queued stop run before the next test's sandbox replaces the shadows.
        PlayHymnalScreen.player().release();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        PlayHymnalScreen.finish();
    }

    /**
     * Runs the main looper a frame at a time while the player's threads work, until done holds; a
     * frame is far shorter than a part.
     */
    private static void idleUntil(BooleanSupplier done, Supplier<String> state) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out at: " + state.get());
    }

    /** The screen once every part of the hymn is prepared and its verses counted. */
    private static PlayHymnalActivity ready(PlayHymnalActivity activity, int verses) throws InterruptedException {
        idleUntil(() -> activity.findViewById(R.id.player_controller_action).isEnabled()
                && PlayHymnalScreen.player().getVerseCount() == verses, () -> "preparing");
        return activity;
    }

    /** The controller title, the list row it scrolled to, and the action icon. */
    private static String shown(PlayHymnalActivity activity) {
        ImageView action = activity.findViewById(R.id.player_controller_action);
        int icon = shadowOf(action.getDrawable()).getCreatedFromResId();
        return ((TextView) activity.findViewById(R.id.player_controller_title)).getText()
                + " " + shadowOf((ListView) activity.findViewById(R.id.list)).getSmoothScrolledPosition()
                + (icon == R.drawable.ic_pause_24dp ? " pause" : icon == R.drawable.ic_play_24dp ? " play" : " ?");
    }

    private static String changed(PlayHymnalActivity activity, String before) throws InterruptedException {
        idleUntil(() -> !shown(activity).equals(before), () -> before);
        return shown(activity);
    }

    private static void await(PlayHymnalActivity activity, String expected) throws InterruptedException {
        idleUntil(() -> shown(activity).equals(expected), () -> shown(activity));
    }

    /** Lets count parts play to their ends; returns what the screen showed for each and then after the last. */
    private static List<String> playOn(PlayHymnalActivity activity, String current, int count) throws InterruptedException {
        List<String> shown = new ArrayList<>(asList(current));
        for (int i = 0; i < count; i++) {
            endPart();
            shown.add(changed(activity, shown.get(i)));
        }
        return shown;
    }

    private void tapAction(PlayHymnalActivity activity) {
        screen.click(activity.findViewById(R.id.player_controller_action));
    }

    /** Lets the part playing run to its end. */
    private static void endPart() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void actionIconPlaysThePartsAndPausesResumesAndStops() throws InterruptedException {
        PlayHymnalActivity activity = ready(screen.start(1, "1", 0, 1), 3);
        ((SwitchCompat) activity.findViewById(R.id.player_prelude)).setChecked(true);
        tapAction(activity);
        await(activity, "前奏 1 pause");
        endPart();
        await(activity, "第1節 1 pause");
        tapAction(activity);
        await(activity, "選擇節數 1 play");
        tapAction(activity);
        assertEquals(asList("第1節 1 pause", "副1 1 pause", "第2節 2 pause", "副2 2 pause", "第3節 3 pause",
                "副3 3 pause", "選擇節數 3 play"), playOn(activity, changed(activity, "選擇節數 1 play"), 6));

        // A long press stops: the next tap starts the hymn over.
        tapAction(activity);
        await(activity, "前奏 1 pause");
        endPart();
        await(activity, "第1節 1 pause");
        activity.findViewById(R.id.player_controller_action).performLongClick();
        await(activity, "選擇節數 1 play");
        tapAction(activity);
        await(activity, "前奏 1 pause");
    }

    /** The note-on and note-off velocities of track 1 and the program of every track, as written. */
    private static String written(String part) {
        try (FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), part))) {
            List<MidiTrack> tracks = new MidiFile(in).getTracks();
            Set<Integer> on = new TreeSet<>();
            Set<Integer> off = new TreeSet<>();
            for (MidiEvent event : tracks.get(1).getEvents()) {
                if (event instanceof ChannelEvent) {
                    on.add(((ChannelEvent) event).getVelocity());
                } else if (event instanceof ControllerEvent) {
                    off.add(((ControllerEvent) event).getVelocity());
                }
            }
            List<Integer> programs = new ArrayList<>();
            for (MidiTrack track : tracks) {
                for (MidiEvent event : track.getEvents()) {
                    if (event instanceof ProgramChange) {
                        programs.add((int) event.getData()[0]);
                    }
                }
            }
            return "on " + on + " off " + off + " programs " + programs;
        } catch (Exception e) {
            return "being rewritten";
        }
    }

    @Test
    public void volumeBarAndInstrumentPickRewriteThePartsPlayed() throws InterruptedException {
        PlayHymnalActivity activity = ready(screen.start(1, "1", 0, 1), 3);
        SeekBar volume = activity.findViewById(R.id.player_volume_track_2);
        volume.setProgress(60);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // 60% of the velocities in the assets (note-on 100, note-off 64).
        idleUntil(() -> written("1_main.mid").equals("on [60] off [38] programs [0, 0]"), () -> written("1_main.mid"));

        screen.click(activity.findViewById(R.id.player_program));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The organ is program 19, now in every track of every part.
        for (String part : asList("1_prelude.mid", "1_main.mid", "1_deputy.mid")) {
            idleUntil(() -> written(part).equals("on [60] off [38] programs [19, 19]"), () -> part + " " + written(part));
        }
    }

    @Test
    public void loopDeputySwitchRepeatsTheChorus() throws InterruptedException {
        PlayHymnalActivity activity = ready(screen.start(1, "1", 0, 1), 3);
        ((SwitchCompat) activity.findViewById(R.id.player_loop_deputy)).setChecked(true);
        String before = shown(activity);
        tapAction(activity);
        // The hymn has three verses; the chorus goes on past them.
        List<String> titles = new ArrayList<>();
        for (String part : playOn(activity, changed(activity, before), 4)) {
            titles.add(part.split(" ")[0]);
        }
        assertEquals(asList("副1", "副2", "副3", "副4", "副5"), titles);
    }

    @Test
    public void loopDeputySwitchAlsoRepeatsTheNextHymnsChorus() throws InterruptedException {
        PlayHymnalActivity activity = ready(screen.start(1, "1", 0, 1), 3);
        ((SwitchCompat) activity.findViewById(R.id.player_loop_deputy)).setChecked(true);
        screen.click(activity.findViewById(R.id.player_controller_next));
        ready(activity, 4);
        String before = shown(activity);
        tapAction(activity);
        assertEquals("副1", changed(activity, before).split(" ")[0]);
    }

    @Test
    public void autoPlayNextPlaysTheNextNumberAtTheEnd() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_play_next", true).commit();
        PlayHymnalActivity activity = ready(screen.start(1, "1", 0, 1), 3);
        tapAction(activity);
        await(activity, "第1節 1 pause");
        assertEquals("副3 3 pause", playOn(activity, "第1節 1 pause", 6).get(5));
        TextView title = activity.findViewById(R.id.title);
        idleUntil(() -> title.getText().toString().equals("詩歌 第2首") && shown(activity).equals("第1節 1 pause"),
                () -> title.getText() + " " + shown(activity));
    }
}
