/*
 * Gson target for a search reply: one page of videos and the token that asks for the next page.
 */
package bd.com.invento.sangeeta.models.videos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoHome {

    private String nextPageToken;
    @SerializedName("items")
    private List<ItemVideos> itemVideos;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<ItemVideos> getItemVideos() {
        return itemVideos;
    }
}
