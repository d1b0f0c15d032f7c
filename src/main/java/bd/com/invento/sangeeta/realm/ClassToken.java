/*
 * Realm record holding the OAuth access and refresh tokens after sign-in; the tests read the first
 * record's access token to call the server as the user.
 */
package bd.com.invento.sangeeta.realm;

import io.realm.RealmObject;

/**
 * The signed-in user's OAuth tokens.
 */
public class ClassToken extends RealmObject {

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
