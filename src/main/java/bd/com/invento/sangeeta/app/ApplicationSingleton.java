/*
 * Process-wide helpers reached through the static instance that onCreate stores: the local Realm
 * database, playlist names, sharing a video and logging Volley errors. Realm.init in onCreate must
 * run before any getRealm call.
 */
package bd.com.invento.sangeeta.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bd.com.invento.sangeeta.realm.PlayList;

import com.android.volley.VolleyError;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSingleton extends Application {

    private static ApplicationSingleton instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }

    public static ApplicationSingleton getInstance() {
        return instance;
    }

    public Realm getRealm() {
        // Returns the default Realm for the calling thread; any write through it has to sit inside
        // a transaction.
        return Realm.getDefaultInstance();
    }

    /**
     * The names of the local playlists, in the order they were made.
     */
    public List<String> getAllPlayListsName() {
        // Positions in this list match the same unfiltered query in ShowPlaylistDialog, which
        // looks a picked playlist up by its position.
        List<String> names = new ArrayList<>();
        for (PlayList playList : getRealm().where(PlayList.class).findAll()) {
            names.add(playList.getName());
        }
        return names;
    }

    public void shareYoutubeVideos(Context context, String videoId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoId);
        context.startActivity(Intent.createChooser(intent, "Share video"));
    }

    public void printVolleyError(VolleyError volleyError) {
        if (volleyError.networkResponse != null) {
            // networkResponse is null when no HTTP reply arrived, such as on a timeout; otherwise
            // the body bytes are decoded with the platform's default charset.
            Log.e("VOLLEY_ERROR", volleyError.networkResponse.statusCode + ": " + new String(volleyError.networkResponse.data));
        } else {
            Log.e("VOLLEY_ERROR", "is: " + volleyError);
        }
    }
}
