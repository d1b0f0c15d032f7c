package bd.com.invento.sangeeta.realm;

import io.realm.RealmObject;

/**
 * A local playlist: its name and its videos as a JSON list of ItemVideos.
 */
public class PlayList extends RealmObject {

    private String name;
    private String videos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }
}
