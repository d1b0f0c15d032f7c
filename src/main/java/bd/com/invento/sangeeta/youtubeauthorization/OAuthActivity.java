/*
 * Runs the OAuth authorization-code sign-in inside a WebView. The consent page loads first; when
 * it redirects to the redirect address, the code is taken from the query and posted to the token
 * endpoint, and the tokens in the reply go back to the caller as a Tokens extra. Both server bases
 * pass through UrlHelper.server, so a system property can point them elsewhere.
 */
package bd.com.invento.sangeeta.youtubeauthorization;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.networks.CustomVolleyRequestQueue;
import bd.com.invento.sangeeta.utils.UrlHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen: shows Google's consent page, catches the redirect that carries the code,
 * exchanges the code for tokens and returns them under EXTRA_TOKENS. Leaving it without signing
 * in returns no data.
 */
public class OAuthActivity extends Activity {

    /**
     * The result Intent key under which the Tokens object is returned.
     */
    public static final String EXTRA_TOKENS = "com.blundell.youtubesignin.ui.OAuthActivity.EXTRA_TOKENS";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Redirects that start with this value are intercepted rather than loaded; the token request
     * must send the same value.
     */
    private static final String REDIRECT_URI = "http://localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other page, such as the consent page itself, loads normally in the view.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                String code = Uri.parse(url).getQueryParameter("code");
                // No code, for example when consent is refused, ends the screen without setting a
                // result, so the caller sees it as cancelled.
                if (code == null) {
                    finish();
                } else {
                    initApiGetTokens(code);
                }
                // Returning true stops the view from loading the redirect address itself.
                return true;
            }
        });
        webView.loadUrl(UrlHelper.server("https://accounts.google.com") + "/o/oauth2/auth"
                + "?client_id=" + CLIENT_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
                + "&response_type=code"
                + "&scope=" + Uri.encode("https://www.googleapis.com/auth/youtube"));
    }

    private void initApiGetTokens(final String code) {
        String url = UrlHelper.server("https://www.googleapis.com") + "/oauth2/v4/token";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // access_token is required, so getString throws when it is missing;
                    // refresh_token is optional, and optString gives an empty string when it is
                    // absent.
                    Tokens tokens = new Tokens(json.getString("access_token"), json.optString("refresh_token"));
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKENS, tokens));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed exchange is logged and ends the screen with no data.
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends these as a form-encoded POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                params.put("client_id", CLIENT_ID);
                params.put("redirect_uri", REDIRECT_URI);
                params.put("grant_type", "authorization_code");
                return params;
            }
        };
        CustomVolleyRequestQueue.getInstance(this).getRequestQueue().add(request);
    }
}
