package bd.com.invento.sangeeta.realm;

import io.realm.RealmObject;

/**
 * The id of the user's subscription to the channel, which an unsubscribe deletes.
 */
public class SubscriberId extends RealmObject {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
