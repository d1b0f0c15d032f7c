/*
 * Gson target for one item of a reply. Gson fills fields by their JSON names, so any section that
 * a given reply lacks stays null and callers must check before reading it.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class Item {

    private String kind;
    private String etag;
    private String id;
    private Snippet snippet;
    private Statistics statistics;
    private BrandingSettings brandingSettings;
    private ContentDetails contentDetails;
    /**
     * Filled from the rating replies, which carry the user's own rating of the video.
     */
    private String rating;

    public String getKind() {
        return kind;
    }

    public String getEtag() {
        return etag;
    }

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public BrandingSettings getBrandingSettings() {
        return brandingSettings;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public String getRating() {
        return rating;
    }
}
