/*
 * Gson target for a channel's branding settings, holding its channel section.
 */
package bd.com.invento.sangeeta.models.channelhome;

public class BrandingSettings {

    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
