/*
 * Gson target for content details: a channel's related playlists or an item's video id.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class ContentDetails {

    private RelatedPlaylists relatedPlaylists;
    private String videoId;

    public RelatedPlaylists getRelatedPlaylists() {
        return relatedPlaylists;
    }

    public String getVideoId() {
        return videoId;
    }
}
