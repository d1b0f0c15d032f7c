/*
 * Gson target for one thumbnail size, keeping only its image address.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class Thumbnail {

    private String url;

    public String getUrl() {
        return url;
    }
}
