/*
 * One video as a search reply or a local playlist stores it; id is an object holding the video id,
 * not a plain string. The setters let ShowPlaylistDialog build one from a channel Item.
 */
package bd.com.invento.sangeeta.models.videos;

import bd.com.invento.sangeeta.models.channelhome.ResourceId;
import bd.com.invento.sangeeta.models.channelhome.Snippet;

public class ItemVideos {

    private String kind;
    private String etag;
    private ResourceId id;
    private Snippet snippet;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public ResourceId getId() {
        return id;
    }

    public void setId(ResourceId id) {
        this.id = id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }
}
