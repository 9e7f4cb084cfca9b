/*
 * Robolectric tests drive the hymn screen's player controls through PlayHymnalScreen. Each test
 * opens catalog 1 hymn 1, taps buttons, moves the volume bar, flips switches or picks dialog
 * items, and then checks both the on-screen text and the PlayerControllerConfig of the
 * application-wide MIDI player. Taps go through screen.click, which moves the test clock past the
 * click throttle and idles the main looper; direct setChecked calls and dialog item clicks are
 * followed by PlayHymnalScreen.idle instead. The player comes from the application instance, so
 * its config outlives one activity, and the reset test relies on that when it opens hymn 2.
 */
package tw.org.miroria.android.brinetix.activity.playhymnal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig;
import tw.org.miroria.android.hymnsdrm.R;

/** Issue 7: the hymn screen's player controls, on catalog 1 hymn 1 (3 verses, one chorus). */
@RunWith(RobolectricTestRunner.class)
public class PlayHymnalControlsTest {

    /**
     * JUnit builds a new instance for each test, so this constructor installs the test scheduler
     * and media info before every start call.
     */
    private final PlayHymnalScreen screen = new PlayHymnalScreen();

    @After
    public void tearDown() {
        // Drops the computation scheduler hook so the test clock does not carry into the next
        // test.
        PlayHymnalScreen.finish();
    }

    /**
     * The view must be a TextView or a subclass such as Button, or the cast throws.
     */
    private static String text(PlayHymnalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void noteButtonsStopAtTheirBounds() {
        PlayHymnalActivity activity = screen.start(1, "1", 0, 1);
        Button plus = activity.findViewById(R.id.player_note_plus);
        Button minus = activity.findViewById(R.id.player_note_minus);
        assertEquals("0", text(activity, R.id.player_note_status_text));
        // Starting at 0, six taps reach the upper bound of +6, after which plus is disabled.
        for (int i = 0; i < 6; i++) {
            screen.click(plus);
        }
        assertEquals("+6", text(activity, R.id.player_note_status_text));
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());
        assertEquals(6, PlayHymnalScreen.player().getPlayerConfig().getNoteLevel());
        // Twelve taps move from +6 down to the lower bound of -6.
        for (int i = 0; i < 12; i++) {
            screen.click(minus);
        }
        assertEquals("-6", text(activity, R.id.player_note_status_text));
        assertTrue(plus.isEnabled());
        assertFalse(minus.isEnabled());
        assertEquals(-6, PlayHymnalScreen.player().getPlayerConfig().getNoteLevel());
    }

    @Test
    public void tempoButtonsStopAtTheirBounds() {
        PlayHymnalActivity activity = screen.start(1, "1", 0, 1);
        Button plus = activity.findViewById(R.id.player_tempo_plus);
        Button minus = activity.findViewById(R.id.player_tempo_minus);
        assertEquals("100%", text(activity, R.id.player_tempo_status_text));
        // Each tap moves the tempo by 10 points, so ten taps take 100% to 200%.
        for (int i = 0; i < 10; i++) {
            screen.click(plus);
        }
        assertEquals("200%", text(activity, R.id.player_tempo_status_text));
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());
        // Nineteen taps take 200% down to 10%, which is tempo level -9 (100 + (-9 × 10)).
        for (int i = 0; i < 19; i++) {
            screen.click(minus);
        }
        assertEquals("10%", text(activity, R.id.player_tempo_status_text));
        assertTrue(plus.isEnabled());
        assertFalse(minus.isEnabled());
        assertEquals(-9, PlayHymnalScreen.player().getPlayerConfig().getTempoLevel());
    }

    @Test
    public void resetReturnsNoteTempoVolumeAndInstrument() {
        PlayHymnalActivity activity = screen.start(1, "1", 0, 1);
        screen.click(activity.findViewById(R.id.player_note_plus));
        screen.click(activity.findViewById(R.id.player_tempo_minus));
        SeekBar volume = activity.findViewById(R.id.player_volume_track_2);
        volume.setProgress(60);
        // setProgress does not end a touch, so the listener's onStopTrackingTouch is called
        // directly, as a finger lift would do.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        screen.click(activity.findViewById(R.id.player_program));
        AlertDialog instruments = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(instruments).clickOnItem(2);
        // Dialog item clicks bypass screen.click, so the looper is idled by hand.
        PlayHymnalScreen.idle();
        assertEquals("管風琴", text(activity, R.id.player_program));
        PlayerControllerConfig changed = PlayHymnalScreen.player().getPlayerConfig();
        // One tap up and one tap down leave levels of 1 and -1.
        assertEquals(1, changed.getNoteLevel());
        assertEquals(-1, changed.getTempoLevel());
        assertEquals(60, changed.getVelocityProgress());
        assertEquals(19, changed.getProgramValue());

        screen.click(activity.findViewById(R.id.player_reset));
        assertEquals("0", text(activity, R.id.player_note_status_text));
        assertEquals("100%", text(activity, R.id.player_tempo_status_text));
        // Reset brings the volume bar back to 100 even though it was set to 60 above.
        assertEquals(100, volume.getProgress());
        assertEquals("鋼琴", text(activity, R.id.player_program));
        assertTrue(activity.findViewById(R.id.player_note_plus).isEnabled());
        assertTrue(activity.findViewById(R.id.player_tempo_minus).isEnabled());
    }

    @Test
    public void resetIsKeptForTheNextHymnOpened() {
        PlayHymnalActivity activity = screen.start(1, "1", 0, 1);
        screen.click(activity.findViewById(R.id.player_note_plus));
        screen.click(activity.findViewById(R.id.player_tempo_minus));
        screen.click(activity.findViewById(R.id.player_reset));
        // The new activity reads the same application player, so zero levels here show that the
        // reset persisted.
        PlayHymnalActivity next = screen.start(1, "2", 0, 1);
        assertEquals("0", text(next, R.id.player_note_status_text));
        assertEquals("100%", text(next, R.id.player_tempo_status_text));
        assertEquals(0, PlayHymnalScreen.player().getPlayerConfig().getNoteLevel());
    }

    @Test
    public void preludeSwitchTurnsThePreludeOnAndOff() {
        PlayHymnalActivity activity = screen.start(1, "1", 0, 1);
        SwitchCompat prelude = activity.findViewById(R.id.player_prelude);
        assertFalse(prelude.isChecked());
        // setChecked skips the click throttle, so the looper is idled directly.
        prelude.setChecked(true);
        PlayHymnalScreen.idle();
        assertTrue(PlayHymnalScreen.player().getPlayerConfig().getPreludeStatus());
        prelude.setChecked(false);
        PlayHymnalScreen.idle();
        assertFalse(PlayHymnalScreen.player().getPlayerConfig().getPreludeStatus());
    }

    @Test
    public void controllerTitleOpensTheVerseDialog() throws InterruptedException {
        PlayHymnalActivity activity = screen.start(1, "1", 0, 1);
        TextView title = activity.findViewById(R.id.player_controller_title);
        // The title shows this placeholder until a verse is chosen.
        assertEquals("選擇節數", title.getText().toString());
        // The verse count is read from the database off the UI thread.
        for (int i = 0; i < 100 && PlayHymnalScreen.player().getVerseCount() != 3; i++) {
            // The loop polls at most 100 times, 50 ms apart, which is about five seconds. If the
            // count never reaches 3, the test goes on and the adapter assertions fail.
            Thread.sleep(50);
        }
        screen.click(title);
        AlertDialog verses = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = verses.getListView().getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("第1節", adapter.getItem(0));
        assertEquals("第3節", adapter.getItem(2));
        // Picks the second of the three verse rows.
        shadowOf(verses).clickOnItem(1);
        PlayHymnalScreen.idle();
        assertFalse(verses.isShowing());
        assertEquals(1, PlayHymnalScreen.player().getCompletePlayerCount());
    }
}
