/*
 * Names a video by id; also built directly when an item carries none.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class ResourceId {

    private String videoId;

    public ResourceId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
