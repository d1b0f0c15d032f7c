/*
 * Prints what the home screen shows once startHome has loaded it from the local server: the
 * channel title, the subscriber count, the featured video and each upload row.
 */
package bd.com.invento.sangeeta;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

/** The README's start command: the launcher activity against the stand-in server, printed. */
public class StartApp extends StandInTest {

    @Test
    public void start() {
        MainActivity activity = startHome();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        System.out.println("== Home ==");
        System.out.println(text(activity, R.id.txtTitle));
        System.out.println(text(activity, R.id.txtSubscribers));
        System.out.println("Featured: " + text(activity, R.id.txtFeaturedVideoTitle) + " | " + text(activity, R.id.txtFeaturedVideoViewCount));
        // Reads each row by position with rowText, which expects that row's holder to be laid out
        // already.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            System.out.println(rowText(rows, i, R.id.txtVideoTitle) + " | " + rowText(rows, i, R.id.txtChannelTitle)
                    + " | " + rowText(rows, i, R.id.txtPublishedDate));
        }
    }
}
