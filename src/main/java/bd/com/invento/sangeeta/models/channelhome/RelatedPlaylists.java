/*
 * Gson target naming the id of a channel's uploads playlist.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class RelatedPlaylists {

    private String uploads;

    public String getUploads() {
        return uploads;
    }
}
