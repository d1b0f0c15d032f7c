/*
 * Gson target for an item's descriptive part: title, texts, date and images. resourceId appears in
 * playlist items and names the video there; other replies leave it null.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class Snippet {

    private String title;
    private String description;
    private String channelTitle;
    private String publishedAt;
    private Thumbnails thumbnails;
    private ResourceId resourceId;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }
}
