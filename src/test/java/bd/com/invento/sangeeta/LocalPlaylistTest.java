/*
 * Covers the three-item "more" menu that every video card shows: item 0 adds the video to a new
 * playlist named in a dialog, item 1 adds it to an existing one picked from a list, and item 2
 * shares its link. addBothAndShare runs all three on two views, then reads the playlists back from
 * the app's Realm through stored and storedIds. Each test drives this on one screen: home, a
 * playlist screen, or the player in each of its modes. Playlists stored earlier in a test stay in
 * Realm, so later picks look up their index by name.
 */
package bd.com.invento.sangeeta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.realm.PlayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "more" menu of every kind of video: add to a new or an existing local playlist, and share. */
public class LocalPlaylistTest extends StandInTest {

    /**
     * Scans every stored PlayList and returns the first one with the name, or null when there is
     * none; storedIds then fails on that null.
     */
    private static PlayList stored(String name) {
        for (PlayList playList : ApplicationSingleton.getInstance().getRealm().where(PlayList.class).findAll()) {
            if (playList.getName().equals(name)) {
                return playList;
            }
        }
        return null;
    }

    /**
     * The playlist keeps its videos as one JSON array string, and the ids are read from each
     * entry's id.videoId in stored order, e.g. vid20 then vid19 after the home test.
     */
    private static List<String> storedIds(String name) throws Exception {
        JSONArray videos = new JSONArray(stored(name).getVideos());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            ids.add(videos.getJSONObject(i).getJSONObject("id").getString("videoId"));
        }
        return ids;
    }

    /**
     * Adds the first video to a new playlist named name, the second to that playlist as an
     * existing one, and shares the second.
     */
    private void addBothAndShare(Activity activity, View first, String firstId, View second, String secondId, String name)
            throws Exception {
        menu(first, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name field is found as the first EditText in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes through the main looper, so the toast is only checked after await sees
        // it hidden.
        await(() -> !dialog.isShowing());
        assertEquals("Added to the new playlist " + name, ShadowToast.getTextOfLatestToast());

        menu(second, 1);
        // The pick list shows the names in the order getAllPlayListsName gives them, so the index
        // is taken from that same list. With "Mix" already stored, "Again" is at index 1, not 0.
        List<String> names = ApplicationSingleton.getInstance().getAllPlayListsName();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(names.indexOf(name));
        // The second video is appended after the first, so the order is [firstId, secondId].
        assertEquals(Arrays.asList(firstId, secondId), storedIds(name));

        menu(second, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser; the inner intent carries the video's watch
        // link as plain text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://www.youtube.com/watch?v=" + secondId, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Waits for the player's queue, the rows below and the title. The caller waits for the like
     * count separately when it needs it.
     */
    private PlayerActivity play(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        await(() -> !PlayerTest.player(activity).getVideoIds().isEmpty() && rows.getAdapter().getItemCount() > 0
                && text(activity, R.id.txtTitle).length() > 0);
        return activity;
    }

    @Test
    public void homeFeaturedAndRowsWithNoPlaylistYetAndThenTwo() throws Exception {
        MainActivity home = startHome();
        // Picking "existing playlist" with none stored only shows a toast and opens no dialog.
        menu(home.findViewById(R.id.imgBtnMore), 1);
        assertEquals("No playlist found, please create a playlist first.", ShadowToast.getTextOfLatestToast());

        menu(home.findViewById(R.id.imgBtnMore), 0);
        AlertDialog unnamed = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty name is refused: a toast is shown and nothing is stored, so the
        // count stays 0.
        unnamed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !unnamed.isShowing());
        assertEquals("Please enter a playlist name.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApplicationSingleton.getInstance().getAllPlayListsName().size());

        // On home, imgBtnMore is the featured video's button (vid20) and row 1 carries vid19.
        addBothAndShare(home, home.findViewById(R.id.imgBtnMore), "vid20", rowView(home, 1, R.id.imgBtnMore), "vid19", "Mix");
        assertEquals("https://www.youtube.com/watch?v=vid20", sharedLink(home));

        // the stored playlist plays as a KEY_IS_FROM_MY_PLAYLIST list
        PlayerActivity player = play(new Intent().putExtra("KEY_VAL_ITEM_IST", stored("Mix").getVideos())
                .putExtra("KEY_IS_FROM_MY_PLAYLIST", true));
        // The stored JSON plays back in stored order.
        assertEquals(Arrays.asList("vid20", "vid19"), PlayerTest.player(player).getVideoIds());
        // "Again" is created beside "Mix", which checks the index lookup in addBothAndShare when
        // several playlists exist.
        addBothAndShare(player, player.findViewById(R.id.imgBtnMore), "vid20", rowView(player, 1, R.id.imgBtnMore), "vid19", "Again");
    }

    @Test
    public void playlistScreenRows() throws Exception {
        SinglePlaylistItemActivity activity = Robolectric.buildActivity(SinglePlaylistItemActivity.class,
                new Intent().putExtra("ID_PLAYLIST", "PLfolk").putExtra("TITLE_PLAYLIST", "Folk")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The folk playlist has exactly 3 entries; rows 0 and 2 are vid03 and vid11.
        await(() -> rows.getAdapter().getItemCount() == 3);
        addBothAndShare(activity, rowView(activity, 0, R.id.imgBtnMore), "vid03", rowView(activity, 2, R.id.imgBtnMore), "vid11", "Folk");
    }

    @Test
    public void playerDetailsAndRowsInSingleAndPlaylistMode() throws Exception {
        PlayerActivity single = play(new Intent().putExtra("ID_VIDEO", "vid05"));
        // The like count is waited for on its own, since play returns once the title is set.
        await(() -> "45".equals(text(single, R.id.txtLikeCount)));
        addBothAndShare(single, single.findViewById(R.id.imgBtnMore), "vid05", rowView(single, 1, R.id.imgBtnMore), "vid02", "Single");

        // Fetches the playlist items straight from the server, in the form the playlist screen
        // passes on.
        String items = new JSONObject(http("GET", "/youtube/v3/playlistItems?playlistId=PLfolk", null, null))
                .getJSONArray("items").toString();
        // Position 1 makes vid07 the main video, and row 2 below it is vid11.
        PlayerActivity playlist = play(new Intent().putExtra("KEY_VAL_ITEM_IST", items)
                .putExtra("KEY_VIDEO_POSITION", 1).putExtra("PLAY_LIST_ID", "PLfolk"));
        addBothAndShare(playlist, playlist.findViewById(R.id.imgBtnMore), "vid07", rowView(playlist, 2, R.id.imgBtnMore), "vid11", "Played");
    }
}
