/*
 * Carries the access and refresh tokens back from the sign-in screen; being Serializable lets the
 * object travel in an Intent extra. The refresh token is empty when the reply had none.
 */
package bd.com.invento.sangeeta.youtubeauthorization;

import java.io.Serializable;

/**
 * The tokens that a sign-in returns.
 */
public class Tokens implements Serializable {

    private final String accessToken;
    private final String refreshToken;

    public Tokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
