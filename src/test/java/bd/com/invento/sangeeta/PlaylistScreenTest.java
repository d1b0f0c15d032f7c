/*
 * Exercises the playlist screen opened with ID_PLAYLIST and TITLE_PLAYLIST. open waits until the
 * root layout turns visible, which here marks the first page as loaded, including for an empty
 * playlist. The tests then check paging on pull, the empty message, the toolbar's up action, the
 * extras of play-all and row taps, and a deleted entry.
 */
package bd.com.invento.sangeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class PlaylistScreenTest extends StandInTest {

    private SinglePlaylistItemActivity open(String playlistId, String title) {
        Intent intent = new Intent().putExtra("ID_PLAYLIST", playlistId).putExtra("TITLE_PLAYLIST", title);
        SinglePlaylistItemActivity activity = Robolectric.buildActivity(SinglePlaylistItemActivity.class, intent).setup().get();
        // The root layout stays hidden until the first load, so waiting on it means the rows or
        // the empty message are in place.
        await(() -> activity.findViewById(R.id.layoutRoot).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsPagesOf15AndLoadsMoreOnAPullWhileThereIsMore() throws Exception {
        SinglePlaylistItemActivity activity = open("UUmRSTd4DSZExer2tPuYh3qA", "Uploads");
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        SwipyRefreshLayout swipe = activity.findViewById(R.id.swipyrefreshlayout);
        assertEquals("Uploads", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The first page holds 15 entries and the message stays hidden while there are rows.
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtMessage).getVisibility());

        pull(activity);
        // The uploads playlist has 20 entries: the first pull adds the last 5 and ends the refresh
        // indicator.
        await(() -> rows.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());

        // With no further page, a pull only stops the refresh indicator and the count stays 20.
        pull(activity);
        await(() -> !swipe.isRefreshing());
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void emptyPlaylistShowsTheMessageAndUpFinishes() {
        SinglePlaylistItemActivity activity = open("PLempty", "Empty");
        // An empty playlist shows the message instead of rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMessage).getVisibility());

        // Selecting the home item (the toolbar's up arrow) finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playAllAndRowTapOpenThePlayer() throws Exception {
        SinglePlaylistItemActivity activity = open("PLfolk", "Folk");

        activity.findViewById(R.id.btnPlayAll).performClick();
        Intent playAll = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), playAll.getComponent().getClassName());
        // Play-all passes every fetched item as a JSON array, with each video id under
        // contentDetails.videoId. It also passes position 0 and the playlist id, and no ID_VIDEO,
        // so the player opens in playlist mode.
        JSONArray items = new JSONArray(playAll.getStringExtra("KEY_VAL_ITEM_IST"));
        assertEquals(3, items.length());
        assertEquals("vid03", items.getJSONObject(0).getJSONObject("contentDetails").getString("videoId"));
        assertEquals(0, playAll.getIntExtra("KEY_VIDEO_POSITION", -1));
        assertEquals("PLfolk", playAll.getStringExtra("PLAY_LIST_ID"));
        assertFalse(playAll.hasExtra("ID_VIDEO"));

        rowView(activity, 1, R.id.cardView).performClick();
        // A row tap opens that one video by ID_VIDEO instead of the playlist.
        assertEquals("vid07", shadowOf(activity).getNextStartedActivity().getStringExtra("ID_VIDEO"));
    }

    @Test
    public void aDeletedVideoIsAnEmptyRowWithNothingToTapAlsoInARecycledHolder() {
        SinglePlaylistItemActivity activity = open("PLgone", "Gone");
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Scrolling through rows 0 to 9 first lets the list reuse holders, so row 10, the deleted
        // video, is bound into a holder that already showed a video. Its title must come out
        // empty, and its click must start nothing.
        for (int i = 0; i < 10; i++) {
            rowView(activity, i, R.id.cardView);
        }
        rowView(activity, 10, R.id.cardView).performClick();
        assertEquals("", rowText(rows, 10, R.id.txtVideoTitle));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
