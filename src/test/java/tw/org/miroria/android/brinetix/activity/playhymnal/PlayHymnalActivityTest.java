/*
 * Opens the hymn screen for given hymns through PlayHymnalScreen and checks several behaviours.
 * These are the lyric list with theme and alignment, next and previous across gaps in numbering
 * and into the appendix, and the play-type cycle and play messages. It also covers the verse-jump
 * dialog, the context-menu copy formats and bookmarking into the play list. A destroyed screen
 * must stop following the portrait setting. Every start goes through the shared screen helper, and
 * finish() runs after each test.
 */
package tw.org.miroria.android.brinetix.activity.playhymnal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import brinetix.support.BrinetixDatabaseHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import tw.org.miroria.android.hymnsdrm.R;

/** Issue 8: the hymn screen's lyrics, next and previous, play type, jump, copy and bookmark. */
@RunWith(RobolectricTestRunner.class)
public class PlayHymnalActivityTest {

    /**
     * All starts, clicks and idles in these tests go through this one helper.
     */
    private final PlayHymnalScreen screen = new PlayHymnalScreen();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, to close whatever the helper opened.
        PlayHymnalScreen.finish();
    }

    private static String title(PlayHymnalActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Builds one row of the lyric list from its adapter and returns its text view; row 0 holds the
     * title and row n holds verse n.
     */
    private static TextView row(PlayHymnalActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.item);
    }

    /** A context-menu pick on a list row, as the framework hands it to the activity. */
    private static MenuItem menuItem(int id, int position) {
        // The activity reads the row from the menu info, so position serves here as both the row
        // position and its id.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /**
     * Reads the text of the first item of the current clip, which is what each copy command has
     * just put there.
     */
    private static String clipboard(PlayHymnalActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listShowsTheHymnWithSettingsAndSelectsTheSerial() {
        // Theme "4" and centred text are stored before the screen starts, so it must read them
        // when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme", "4").putBoolean("align_center", true).commit();
        PlayHymnalActivity activity = screen.start(1, "2", 3, 1);
        assertEquals("詩歌 第2首", title(activity));
        ListView list = activity.findViewById(R.id.list);
        // Hymn 2 gives five rows, the title and four verses.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(row(activity, 0).getText().toString().startsWith("H1-2. Placeholder title\n"));
        String verse = row(activity, 3).getText().toString();
        assertTrue(verse.startsWith("3\nH1-2. verse 3, placeholder line one\n"));
        // In the list a chorus follows its verse, marked with the full-width label "（副二）".
        assertTrue(verse.contains("\n（副二）chorus 3-4 of H1-2. refrain line one"));
        assertEquals(Gravity.CENTER, row(activity, 1).getGravity());
        // Under theme "4" the verse text is centred and uses the white colour resource.
        assertEquals(activity.getResources().getColor(R.drawable.white_color), row(activity, 1).getCurrentTextColor());
        // Starting at serial 3 scrolls the list so that row 3, the third verse, is first on
        // screen.
        assertEquals(3, list.getFirstVisiblePosition());
    }

    @Test
    public void nextAndPreviousCrossBlockEndsAndTheAppendix() {
        PlayHymnalActivity supplement = screen.start(2, "37", 0, 1);
        screen.click(supplement.findViewById(R.id.player_controller_next));
        // From supplement hymn 37, next goes to 101 and not 38, and prev from 101 goes back to 37.
        assertEquals("補充本詩歌 第101首", title(supplement));
        assertEquals(4, ((ListView) supplement.findViewById(R.id.list)).getAdapter().getCount());
        screen.click(supplement.findViewById(R.id.player_controller_prev));
        assertEquals("補充本詩歌 第37首", title(supplement));

        PlayHymnalActivity hymns = screen.start(1, "780", 0, 1);
        screen.click(hymns.findViewById(R.id.player_controller_next));
        // Next from hymn 780 goes to the first appendix hymn "附1", and prev from there returns to
        // 780.
        assertEquals("詩歌 第附1首", title(hymns));
        assertTrue(row(hymns, 1).getText().toString().contains("H1-附1. verse 1"));
        screen.click(hymns.findViewById(R.id.player_controller_prev));
        assertEquals("詩歌 第780首", title(hymns));
    }

    @Test
    public void playTypeCyclesAndThePlayButtonShowsItsMessages() {
        PlayHymnalActivity withChorus = screen.start(1, "1", 0, 1);
        screen.click(withChorus.findViewById(R.id.button_change_play_type));
        // For hymn 1 a click moves the play type from 1 to 2, and two more clicks bring it back to
        // 1.
        assertEquals(2, (int) ReflectionHelpers.getField(withChorus, "playType"));
        screen.click(withChorus.findViewById(R.id.button_change_play_type));
        screen.click(withChorus.findViewById(R.id.button_change_play_type));
        assertEquals(1, (int) ReflectionHelpers.getField(withChorus, "playType"));

        PlayHymnalActivity noChorus = screen.start(1, "4", 0, 1);
        screen.click(noChorus.findViewById(R.id.button_change_play_type));
        // Hymn 4 and catalog 3's hymn 1 jump from type 1 straight to 3, skipping type 2.
        assertEquals(3, (int) ReflectionHelpers.getField(noChorus, "playType"));
        PlayHymnalActivity shortSong = screen.start(3, "1", 0, 1);
        screen.click(shortSong.findViewById(R.id.button_change_play_type));
        assertEquals(3, (int) ReflectionHelpers.getField(shortSong, "playType"));

        screen.click(withChorus.findViewById(R.id.button_play));
        // Playing hymn 1 at type 1 shows play_begin and never the missing-chorus message.
        assertEquals(withChorus.getString(R.string.play_begin), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(withChorus.getString(R.string.hchorus_not_extst)));
        PlayHymnalActivity typeTwo = screen.start(1, "4", 0, 2);
        screen.click(typeTwo.findViewById(R.id.button_play));
        // Hymn 4 started at type 2 shows the missing-chorus message, and the play button stays
        // enabled.
        assertEquals(typeTwo.getString(R.string.hchorus_not_extst), ShadowToast.getTextOfLatestToast());
        assertTrue(typeTwo.findViewById(R.id.button_play).isEnabled());
    }

    @Test
    public void jumpListsTheVersesAndScrollsToThePick() {
        PlayHymnalActivity activity = screen.start(1, "3", 0, 1);
        screen.click(activity.findViewById(R.id.button_jump));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView verses = dialog.findViewById(R.id.list);
        // The jump dialog lists hymn 3's five verses, labelled from "第1節".
        assertEquals(5, verses.getAdapter().getCount());
        assertEquals("第1節", verses.getAdapter().getItem(0));
        verses.performItemClick(null, 3, 3);
        PlayHymnalScreen.idle();
        assertFalse(dialog.isShowing());
        // Picking item 3 closes the dialog and scrolls to row 4, since the list's row 0 is the
        // title and item 3 is the fourth verse.
        assertEquals(4, ((ListView) activity.findViewById(R.id.list)).getFirstVisiblePosition());
    }

    @Test
    public void contextMenuCopiesAndBookmarks() {
        PlayHymnalActivity activity = screen.start(1, "2", 0, 1);
        String footer = "從《Android電子詩歌》轉貼\nhttp://publisher.example";

        activity.onContextItemSelected(menuItem(R.id.copy_all, 0));
        String all = clipboard(activity);
        // Copy-all starts with the catalog name and number, then the title, then each verse under
        // a "＜第n節＞" label.
        assertTrue(all.startsWith("詩歌第2首\nH1-2. Placeholder title\n\n＜第1節＞\nH1-2. verse 1, placeholder line one\n"));
        assertTrue(all.contains("\n＜副1＞chorus 1-2 of H1-2. refrain line one\nrefrain line two\n＜第2節＞\n"));
        // In copied text choruses get the "＜副n＞" label, and the list's "（副" form never appears.
        assertTrue(all.contains("＜第4節＞\n") && all.contains("＜副2＞chorus 3-4") && !all.contains("（副"));
        // The copy ends with the last chorus and then the fixed two-line footer.
        assertTrue(all.endsWith("refrain line two\n" + footer));
        assertEquals(activity.getString(R.string.copy_ok), ShadowToast.getTextOfLatestToast());

        activity.onContextItemSelected(menuItem(R.id.copy_hymnal_and_hchoru, 3));
        // Copying verse and chorus from row 3 gives the heading, a blank line, verse 3 and its
        // chorus, and then the footer.
        assertEquals("詩歌第2首\n\n＜第3節＞\nH1-2. verse 3, placeholder line one\nplaceholder line two\n"
                + "placeholder line three\nplaceholder line four\n＜副2＞chorus 3-4 of H1-2. refrain line one\n"
                + "refrain line two\n" + footer, clipboard(activity));

        activity.onContextItemSelected(menuItem(R.id.copy_hchoru, 1));
        // Copying just the chorus from row 1 leaves the verse part empty, so three newlines
        // separate the heading from chorus 1.
        assertEquals("詩歌第2首\n\n\n＜副1＞chorus 1-2 of H1-2. refrain line one\nrefrain line two\n" + footer,
                clipboard(activity));

        PlayHymnalActivity withNote = screen.start(1, "5", 0, 1);
        withNote.onContextItemSelected(menuItem(R.id.bookmark, 0));
        assertEquals(withNote.getString(R.string.add_playlist_ok), ShadowToast.getTextOfLatestToast());
        BrinetixDatabaseHelper db = new BrinetixDatabaseHelper(withNote).open();
        // Reads the play list straight from the database for the "big5" text set; it must hold
        // just hymn 5 with its title.
        Cursor playList = db.getPlayList("big5");
        assertEquals(1, playList.getCount());
        assertEquals("5", playList.getString(playList.getColumnIndexOrThrow("number")));
        assertEquals("H1-5. Placeholder title", playList.getString(playList.getColumnIndexOrThrow("title")));
        playList.close();
        db.close();
    }

    @Test
    public void aNumberWithoutRowsCountsNoVerses() {
        // getSerial returns 0 when a number has no rows.
        assertEquals(0, new BrinetixDatabaseHelper(RuntimeEnvironment.getApplication()).getSerial(1, "781"));
    }

    @Test
    public void closedScreenNoLongerFollowsSettings() {
        Intent hymn = new Intent(RuntimeEnvironment.getApplication(), PlayHymnalActivity.class)
                .putExtra("catalog", 1).putExtra("number", "2");
        ActivityController<PlayHymnalActivity> controller = Robolectric.buildActivity(PlayHymnalActivity.class, hymn).setup();
        // The screen is destroyed before the portrait setting changes.
        controller.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("check_box_preference_1", false).commit();
        // The destroyed activity keeps portrait after the lock is turned off, so it no longer
        // reacts to preference changes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }
}
