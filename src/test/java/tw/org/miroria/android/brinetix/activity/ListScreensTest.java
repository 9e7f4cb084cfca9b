/*
 * Drives the directory, search and play-list screens against the bundled database. Rows are
 * clicked by building their views from the adapter, and the intents these screens start are then
 * checked. The directory test walks four levels down to one hymn and back up with the back key.
 * The search tests cover a two-word query, an empty query and a query with no hits. The play-list
 * test stores a bookmark from the hymn screen, reopens the list and deletes the entry.
 */
package tw.org.miroria.android.brinetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import tw.org.miroria.android.brinetix.activity.playhymnal.PlayHymnalActivity;
import tw.org.miroria.android.hymnsdrm.R;

/**
 * The directory, search and play-list screens on the shipped database.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static ListView list(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /**
     * Builds the row's view from the adapter and passes the adapter's own item id, so the click
     * reaches the listener as a real tap on that row would.
     */
    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /**
     * Reads one TextView from a freshly built row, so the text comes straight from the adapter's
     * current data.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void browseDownToAHymnAndBackUp() {
        HymnalDirActivity dir = Robolectric.buildActivity(HymnalDirActivity.class).setup().get();
        ListView list = list(dir);
        // The top level has three entries; each click below swaps in a new adapter, so the list is
        // fetched again to read the new count.
        assertEquals(3, list.getAdapter().getCount());
        click(list, 0);                                     // catalog 1
        assertEquals(10, list(dir).getAdapter().getCount());
        click(list(dir), 0);                                // part 1: 1 - 100
        assertEquals(3, list(dir).getAdapter().getCount());
        assertEquals("2 - 51", row(list(dir), 1, R.id.item2));
        click(list(dir), 1);                                // 2 - 51
        // Choosing the part row "2 - 51" lists its 50 hymns, numbers 2 through 51.
        assertEquals(50, list(dir).getAdapter().getCount());
        click(list(dir), 0);                                // hymn 2
        // The lowest level opens no further list; a hymn row starts the hymn screen with catalog 1
        // and the number as a string.
        Intent hymn = shadowOf(dir).getNextStartedActivity();
        assertEquals(PlayHymnalActivity.class.getName(), hymn.getComponent().getClassName());
        assertEquals(1, hymn.getIntExtra("catalog", 0));
        assertEquals("2", hymn.getStringExtra("number"));

        dir.onBackPressed();
        assertEquals(3, list(dir).getAdapter().getCount());
        // The hymn intent was already taken off the queue, so null here shows that the back press
        // only went up one level and started nothing.
        assertNull(shadowOf(dir).getNextStartedActivity());
        dir.onBackPressed();
        assertEquals(10, list(dir).getAdapter().getCount());
        dir.onBackPressed();
        assertEquals(3, list(dir).getAdapter().getCount());
        dir.onBackPressed();
        // From the top level a fourth back press finishes the screen instead of changing the list.
        assertTrue(dir.isFinishing());
    }

    @Test
    public void twoWordSearch() {
        HymnalSearchActivity search = Robolectric.buildActivity(HymnalSearchActivity.class).setup().get();
        // Before any search the list has no adapter at all.
        assertEquals(null, list(search).getAdapter());
        ((TextView) search.findViewById(R.id.content)).setText("H1-2. verse");
        search.findViewById(R.id.btn_search).performClick();
        // "H1-2. verse" has two words and gives four rows; the first is labelled "詩 2:1".
        assertEquals(4, list(search).getAdapter().getCount());
        assertEquals("詩 2:1", row(list(search), 0, R.id.item1));

        click(list(search), 2);
        Intent hymn = shadowOf(search).getNextStartedActivity();
        assertEquals("2", hymn.getStringExtra("number"));
        // Row 2 opens hymn 2 with serial 3, one above the zero-based row position for these
        // results.
        assertEquals(3, hymn.getIntExtra("serial", 0));

        HymnalSearchActivity reopened = Robolectric.buildActivity(HymnalSearchActivity.class).setup().get();
        // A new search screen shows the same four rows without searching again, so the last
        // results outlive the screen that produced them.
        assertEquals(4, list(reopened).getAdapter().getCount());
    }

    @Test
    public void emptySearchSearchesNothing() {
        HymnalSearchActivity search = Robolectric.buildActivity(HymnalSearchActivity.class).setup().get();
        search.findViewById(R.id.btn_search).performClick();
        // A blank query leaves the adapter null, unlike a query without hits, which sets an
        // adapter with no rows.
        assertNull(list(search).getAdapter());
        ((TextView) search.findViewById(R.id.content)).setText("zzz");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(0, list(search).getAdapter().getCount());
    }

    @Test
    public void bookmarkSurvivesReopeningAndIsDeleted() {
        // The play list starts empty, so the single row counted later can only be the bookmark
        // added here.
        assertEquals(0, list(Robolectric.buildActivity(PlayListActivity.class).setup().get()).getAdapter().getCount());
        Intent hymn = new Intent(context, PlayHymnalActivity.class).putExtra("catalog", 1).putExtra("number", "2");
        PlayHymnalActivity player = Robolectric.buildActivity(PlayHymnalActivity.class, hymn).setup().get();
        // Bookmarking goes through the hymn screen's context menu, the same path a user takes.
        player.onContextItemSelected(new RoboMenuItem(R.id.bookmark));
        assertEquals(context.getString(R.string.add_playlist_ok), ShadowToast.getTextOfLatestToast());

        ActivityController<PlayListActivity> first = Robolectric.buildActivity(PlayListActivity.class).setup();
        assertEquals(1, list(first.get()).getAdapter().getCount());
        // Destroying this screen before opening another shows that the bookmark is stored outside
        // the activity.
        first.pause().stop().destroy();

        PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        ListView list = list(playList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("詩歌 第 2 首", row(list, 0, R.id.item1));
        click(list, 0);
        assertEquals("2", shadowOf(playList).getNextStartedActivity().getStringExtra("number"));

        final long id = list.getAdapter().getItemId(0);
        // The activity reads the row id from the menu info, so this item returns one that carries
        // the adapter's id for row 0.
        playList.onContextItemSelected(new RoboMenuItem(R.id.delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, id);
            }
        });
        assertEquals(context.getString(R.string.playlist_has_del), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(playList).getAdapter().getCount());
        // The delete empties the open list at once, and a fresh play-list screen finds nothing
        // either.
        assertEquals(0, list(Robolectric.buildActivity(PlayListActivity.class).setup().get()).getAdapter().getCount());
    }
}
