/*
 * Drives the player screen in its three modes: one video by ID_VIDEO, a fetched playlist passed as
 * KEY_VAL_ITEM_IST with a start position and PLAY_LIST_ID, and a local playlist flagged
 * KEY_IS_FROM_MY_PLAYLIST. player exposes the embedded player's queued ids and its previous, next
 * and endVideo controls. The tests check that the title and the shared link follow the current
 * entry. They also check what a row tap relaunches the screen with. The last test makes player
 * start-up fail and checks both error paths.
 */
package bd.com.invento.sangeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends StandInTest {

    /**
     * Waits for the player's queue, the rows below, and the details block becoming visible, so
     * details can be asserted at once.
     */
    private PlayerActivity play(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        await(() -> !player(activity).getVideoIds().isEmpty() && rows.getAdapter().getItemCount() > 0
                && activity.findViewById(R.id.layoutDetails).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Package-visible so LocalPlaylistTest can read the queued ids of the same view.
     */
    static YouTubePlayerView.Player player(PlayerActivity activity) {
        return ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).getPlayer();
    }

    /** The first items of a playlist as the playlist screen hands them on. */
    private String playlistItems(String playlistId, int count) throws Exception {
        // maxResults limits the fetch to the first count items. The JSON array string is returned
        // as is, ready to be put into KEY_VAL_ITEM_IST.
        return new JSONObject(http("GET", "/youtube/v3/playlistItems?playlistId=" + playlistId + "&maxResults=" + count, null, null))
                .getJSONArray("items").toString();
    }

    @Test
    public void singleVideoPlaysWithItsDetailsAndTheChannelsVideosBelow() throws Exception {
        PlayerActivity activity = play(new Intent().putExtra("ID_VIDEO", "vid05"));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // A single video queues only its own id.
        assertEquals(Arrays.asList("vid05"), player(activity).getVideoIds());
        assertEquals("Megh Boleche", text(activity, R.id.txtTitle));
        assertEquals("Sangeeta", text(activity, R.id.txtChannelTitle));
        assertEquals("45", text(activity, R.id.txtLikeCount));
        assertEquals("0", text(activity, R.id.txtDislikeCount));
        View description = activity.findViewById(R.id.txtDescription);
        // The description starts hidden, and each tap on the expand button toggles it between GONE
        // and VISIBLE.
        assertEquals(View.GONE, description.getVisibility());
        activity.findViewById(R.id.imgButtonExpand).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Megh Boleche, a song of the channel. Part 5 of 20.", text(activity, R.id.txtDescription));
        activity.findViewById(R.id.imgButtonExpand).performClick();
        assertEquals(View.GONE, description.getVisibility());

        // Below a single video, the channel's videos load 15 at first, and a pull brings the total
        // to 20.
        assertEquals(15, rows.getAdapter().getItemCount());
        pull(activity);
        await(() -> rows.getAdapter().getItemCount() == 20);

        rowView(activity, 2, R.id.cardView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("vid03", next.getStringExtra("ID_VIDEO"));
        // A row tap in single mode starts a new player for that row's video and finishes the
        // current screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistStartsAtTheGivenEntryAndFollowsThePlayer() throws Exception {
        String items = playlistItems("UUmRSTd4DSZExer2tPuYh3qA", 15);
        // With 15 entries, vid20 first and vid06 last, position 13 starts on "Brishti Pore".
        // previous goes to entry 12, next comes back, and endVideo moves on to entry 14 (vid06).
        // Calling next on the last entry stays there and does not wrap.
        PlayerActivity activity = play(new Intent().putExtra("KEY_VAL_ITEM_IST", items)
                .putExtra("KEY_VIDEO_POSITION", 13).putExtra("PLAY_LIST_ID", "UUmRSTd4DSZExer2tPuYh3qA"));
        List<String> ids = player(activity).getVideoIds();
        assertEquals(15, ids.size());
        assertEquals("vid20", ids.get(0));
        assertEquals("vid06", ids.get(14));
        await(() -> "Brishti Pore".equals(text(activity, R.id.txtTitle)));

        player(activity).previous();
        assertEquals("Mon Majhi", text(activity, R.id.txtTitle));
        player(activity).next();
        assertEquals("Brishti Pore", text(activity, R.id.txtTitle));
        player(activity).endVideo();
        assertEquals("Shondhya Tara", text(activity, R.id.txtTitle));
        assertEquals("https://www.youtube.com/watch?v=vid06", sharedLink(activity));
        player(activity).next();
        assertEquals("Shondhya Tara", text(activity, R.id.txtTitle));
    }

    @Test
    public void playlistRowsReopenThePlayerAtTheirEntryAlsoAfterAPull() throws Exception {
        String items = playlistItems("UUmRSTd4DSZExer2tPuYh3qA", 15);
        PlayerActivity activity = play(new Intent().putExtra("KEY_VAL_ITEM_IST", items)
                .putExtra("PLAY_LIST_ID", "UUmRSTd4DSZExer2tPuYh3qA"));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // the list below is the playlist itself, and a pull brings its next page
        assertEquals(15, rows.getAdapter().getItemCount());
        pull(activity);
        await(() -> rows.getAdapter().getItemCount() == 20);

        rowView(activity, 4, R.id.cardView).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        // A row from the first page relaunches with the very same items string, only the position
        // changing to 4.
        assertEquals(items, again.getStringExtra("KEY_VAL_ITEM_IST"));
        assertEquals(4, again.getIntExtra("KEY_VIDEO_POSITION", -1));
        assertEquals("UUmRSTd4DSZExer2tPuYh3qA", again.getStringExtra("PLAY_LIST_ID"));

        // Row 16 comes from the pulled page, beyond the 15 items passed in. The reopened queue
        // still has vid04 at index 16, so its relaunch carries the longer list, and previous from
        // it reaches entry 15.
        View row = rowView(activity, 16, R.id.cardView);
        assertEquals("Bhalobasi", rowText(rows, 16, R.id.txtVideoTitle));
        row.performClick();
        PlayerActivity reopened = play(shadowOf(activity).getNextStartedActivity());
        assertEquals("vid04", player(reopened).getVideoIds().get(16));
        await(() -> "Bhalobasi".equals(text(reopened, R.id.txtTitle)));
        player(reopened).previous();
        assertEquals("Megh Boleche", text(reopened, R.id.txtTitle));
    }

    @Test
    public void myPlaylistIsShownAsGivenWithoutAFetch() throws Exception {
        JSONArray search = new JSONObject(http("GET", "/youtube/v3/search?channelId=UCmRSTd4DSZExer2tPuYh3qA&maxResults=3", null, null))
                .getJSONArray("items");
        // The server is stopped before the activity starts, so everything asserted below must come
        // from the intent itself.
        server.stop();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent()
                .putExtra("KEY_VAL_ITEM_IST", search.toString()).putExtra("KEY_IS_FROM_MY_PLAYLIST", true)
                .putExtra("KEY_VIDEO_POSITION", 1)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        await(() -> !player(activity).getVideoIds().isEmpty());
        // The given order is kept, and position 1 makes vid02 ("Amar Sonar Bangla") current; next
        // moves on to vid03.
        assertEquals(Arrays.asList("vid01", "vid02", "vid03"), player(activity).getVideoIds());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Amar Sonar Bangla", text(activity, R.id.txtTitle));
        player(activity).next();
        assertEquals("Ekla Cholo Re", text(activity, R.id.txtTitle));
        assertEquals("https://www.youtube.com/watch?v=vid03", sharedLink(activity));

        rowView(activity, 0, R.id.cardView).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("KEY_IS_FROM_MY_PLAYLIST", false));
        // A row tap keeps the my-playlist flag and passes that row's position, here 0.
        assertEquals(0, again.getIntExtra("KEY_VIDEO_POSITION", -1));
    }

    @Test
    public void startFailureShowsTheToastOrTheRecoveryDialog() {
        // INTERNAL_ERROR ends in the error toast.
        YouTubePlayerView.failNextInitialization(YouTubeInitializationResult.INTERNAL_ERROR);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("ID_VIDEO", "vid05")).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.youtube_player_error), ShadowToast.getTextOfLatestToast());

        // SERVICE_MISSING is a result the YouTube API counts as user-recoverable, and it ends in a
        // shown dialog instead of a toast.
        YouTubePlayerView.failNextInitialization(YouTubeInitializationResult.SERVICE_MISSING);
        Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("ID_VIDEO", "vid05")).setup();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
