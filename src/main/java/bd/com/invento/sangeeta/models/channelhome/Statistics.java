/*
 * Gson target for counts. They stay the strings the reply gives, so callers must parse them before
 * doing any arithmetic.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class Statistics {

    private String viewCount;
    private String likeCount;
    private String dislikeCount;
    private String subscriberCount;

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }

    public String getSubscriberCount() {
        return subscriberCount;
    }
}
