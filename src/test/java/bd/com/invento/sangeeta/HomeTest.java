/*
 * Checks the launcher's home screen against the server that StandInTest starts from the channel
 * stubs. startHome returns only once the header, the featured card and the first upload row are
 * filled, so the texts can be read at once. Clicks are checked through Robolectric's record of
 * started intents, not by opening the target screens.
 */
package bd.com.invento.sangeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;

public class HomeTest extends StandInTest {

    @Test
    public void showsChannelFeaturedVideoAndUploads() {
        MainActivity activity = startHome();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);

        assertEquals("Sangeeta", text(activity, R.id.txtTitle));
        assertEquals("12345 subscribers", text(activity, R.id.txtSubscribers));
        assertEquals("Bhorer Alo", text(activity, R.id.txtFeaturedVideoTitle));
        assertEquals("20017 views", text(activity, R.id.txtFeaturedVideoViewCount));
        // The home list holds 10 upload rows. Row 1 is read, not row 0, and its three texts come
        // from the same stub video.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("Raater Pakhi", rowText(rows, 1, R.id.txtVideoTitle));
        assertEquals("Sangeeta", rowText(rows, 1, R.id.txtChannelTitle));
        assertEquals("2016-07-21", rowText(rows, 1, R.id.txtPublishedDate));
        ImageView thumbnail = activity.findViewById(R.id.imgFeaturedThumbnail);
        // The thumbnail is loaded after the texts are shown, so await keeps running the main
        // looper until the drawable arrives.
        await(() -> thumbnail.getDrawable() != null);
        // every request went through the app's one queue, with Volley's four network threads
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void featuredCardRowAndMoreVideosOpenTheirScreens() {
        MainActivity activity = startHome();

        activity.findViewById(R.id.cardViewFeaturedVideo).performClick();
        // Each click records one intent, and getNextStartedActivity takes them in click order, so
        // each read below belongs to the click just before it.
        Intent featured = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), featured.getComponent().getClassName());
        assertEquals("vid20", featured.getStringExtra("ID_VIDEO"));

        rowView(activity, 1, R.id.cardView).performClick();
        assertEquals("vid19", shadowOf(activity).getNextStartedActivity().getStringExtra("ID_VIDEO"));

        // The button opens the uploads playlist screen, with the playlist id and its title passed
        // as extras.
        activity.findViewById(R.id.btnMoreVideos).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePlaylistItemActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("UUmRSTd4DSZExer2tPuYh3qA", more.getStringExtra("ID_PLAYLIST"));
        assertEquals("Uploads", more.getStringExtra("TITLE_PLAYLIST"));
    }
}
