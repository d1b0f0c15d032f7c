/*
 * Gson target for the channel section; only its unsubscribed trailer is read.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class Channel {

    private String unsubscribedTrailer;

    public String getUnsubscribedTrailer() {
        return unsubscribedTrailer;
    }
}
