/*
 * Gson target for the thumbnail sizes of an item.
 */
package bd.com.invento.sangeeta.models.channelhome;

import com.google.gson.annotations.SerializedName;

public class Thumbnails {

    /**
     * default is a Java keyword, so the field takes another name and SerializedName maps it back.
     */
    @SerializedName("default")
    private Thumbnail defaultThumbnail;
    private Thumbnail high;
    private Thumbnail standard;

    public Thumbnail getDefault() {
        return defaultThumbnail;
    }

    public Thumbnail getHigh() {
        return high;
    }

    public Thumbnail getStandard() {
        return standard;
    }
}
