/*
 * Two dialogs write to the Realm playlists: one asks for a name and creates a playlist holding the
 * video, the other lists the existing names and appends the video to the picked one. Channel Items
 * are first converted to ItemVideos, so every stored list holds one element type. Each write runs
 * inside its own Realm transaction.
 */
package bd.com.invento.sangeeta.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.models.channelhome.Item;
import bd.com.invento.sangeeta.models.channelhome.ResourceId;
import bd.com.invento.sangeeta.models.videos.ItemVideos;
import bd.com.invento.sangeeta.realm.PlayList;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a video to a new or to an existing local playlist. A playlist keeps its videos as a JSON
 * list of ItemVideos, the form that PlayerActivity plays with KEY_IS_FROM_MY_PLAYLIST.
 */
public class ShowPlaylistDialog {

    private final Context context;

    public ShowPlaylistDialog(Context context) {
        this.context = context;
    }

    public void initDialogNewPlaylist(Item item, boolean isMainVideo) {
        initDialogNewPlaylist(toItemVideos(item), isMainVideo);
    }

    public void initDialogNewPlaylist(final ItemVideos item, boolean isMainVideo) {
        final EditText editText = new EditText(context);
        editText.setHint("Playlist name");
        new AlertDialog.Builder(context)
                .setTitle("New playlist")
                .setView(editText)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so blank input counts as empty; the dialog still
                        // closes and nothing is stored.
                        String name = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(context, "Please enter a playlist name.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A new playlist starts with exactly this one video.
                        List<ItemVideos> videos = new ArrayList<>();
                        videos.add(item);
                        Realm realm = ApplicationSingleton.getInstance().getRealm();
                        // createObject and setters on a managed object are allowed only inside a
                        // transaction, which is committed once both fields are set.
                        realm.beginTransaction();
                        PlayList playList = realm.createObject(PlayList.class);
                        playList.setName(name);
                        playList.setVideos(new Gson().toJson(videos));
                        realm.commitTransaction();
                        Toast.makeText(context, "Added to the new playlist " + name, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    public void initDialogExistingPlaylist(Item item, boolean isMainVideo) {
        initDialogExistingPlaylist(toItemVideos(item), isMainVideo);
    }

    public void initDialogExistingPlaylist(final ItemVideos item, boolean isMainVideo) {
        // Names are read once when the dialog opens, and the picked position is later looked up in
        // a fresh query, so both must list the playlists in the same order.
        final List<String> names = ApplicationSingleton.getInstance().getAllPlayListsName();
        new AlertDialog.Builder(context)
                .setTitle("Add to playlist")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Realm realm = ApplicationSingleton.getInstance().getRealm();
                        realm.beginTransaction();
                        // Example: picking the second name gives which 1, and get(1) returns the
                        // second playlist of the same query.
                        PlayList playList = realm.where(PlayList.class).findAll().get(which);
                        // The TypeToken carries the generic list-of-ItemVideos type, so Gson
                        // builds ItemVideos elements rather than generic maps.
                        List<ItemVideos> videos = new Gson().fromJson(playList.getVideos(), new TypeToken<List<ItemVideos>>() {
                        }.getType());
                        // Appends at the end without looking for the video already being there, so
                        // adding it twice stores it twice.
                        videos.add(item);
                        playList.setVideos(new Gson().toJson(videos));
                        realm.commitTransaction();
                        Toast.makeText(context, "Added to " + names.get(which), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * A playlist item names its video in snippet.resourceId; a video is its own id.
     */
    private static ItemVideos toItemVideos(Item item) {
        ItemVideos itemVideos = new ItemVideos();
        ResourceId resourceId = item.getSnippet().getResourceId();
        itemVideos.setId(resourceId != null ? resourceId : new ResourceId(item.getId()));
        itemVideos.setSnippet(item.getSnippet());
        return itemVideos;
    }
}
