/*
 * Gson target for a whole reply: its items, plus the token that asks for the next page when one
 * exists.
 */
package bd.com.invento.sangeeta.models.channelhome;

import java.util.List;

public class ChannelHome {

    private String id;
    private String nextPageToken;
    private List<Item> items;

    public String getId() {
        return id;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Item> getItems() {
        return items;
    }
}
