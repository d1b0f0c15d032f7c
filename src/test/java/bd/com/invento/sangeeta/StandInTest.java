package bd.com.invento.sangeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.realm.ClassToken;
import bd.com.invento.sangeeta.youtubeauthorization.OAuthActivity;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server from stubs/channel.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        ShadowChoreographer.setPaused(true);
        server = new StandInServer(new File("stubs/channel.json"));
        System.setProperty("youtube.server", server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("youtube.server");
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher, once the home screen shows its channel, featured video and upload rows. */
    protected static MainActivity startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() > 0 && rows.findViewHolderForAdapterPosition(0) != null
                && text(activity, R.id.txtFeaturedVideoViewCount).length() > 0);
        return activity;
    }

    /** Opens the consent page as a browser does, and returns the address it redirects to. */
    protected static String consentRedirect(String address) throws IOException {
        HttpURLConnection consent = (HttpURLConnection) new URL(address).openConnection();
        consent.setInstanceFollowRedirects(false);
        return consent.getHeaderField("Location");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view with the given id in the list's row at position, once the list shows that row. */
    protected static View rowView(Activity activity, int position, int id) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        rows.scrollToPosition(position);
        await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Pulls the list for more, as a user's swipe does. */
    protected static void pull(Activity activity) throws Exception {
        SwipyRefreshLayout layout = activity.findViewById(R.id.swipyrefreshlayout);
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }

    /** Clicks the view that shows the given text, under root. */
    protected static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens a "more" button's menu and picks the item at position. */
    protected static void menu(View more, int position) {
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** The link that "share" in the menu of the screen's main video (imgBtnMore) sends. */
    protected static String sharedLink(Activity activity) {
        menu(activity.findViewById(R.id.imgBtnMore), 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The first view of the given class under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T view = find(((ViewGroup) root).getChildAt(i), type);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The sign-in that the caller started: the user approves on the consent page, or declines. */
    protected void signInThrough(Activity caller, boolean approve) throws IOException {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(OAuthActivity.class.getName(), request.getComponent().getClassName());
        OAuthActivity signIn = Robolectric.buildActivity(OAuthActivity.class, request).setup().get();
        WebView webView = (WebView) shadowOf(signIn).getContentView();
        String redirect = approve ? consentRedirect(shadowOf(webView).getLastLoadedUrl()) : "http://localhost?error=access_denied";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        await(signIn::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /** Signs in on the server as the app's user would, stores the tokens as a sign-in does, and returns the access token. */
    protected String storedSignIn() throws Exception {
        String code = consentRedirect(server.address() + "/o/oauth2/auth?redirect_uri=http://localhost").split("code=")[1];
        JSONObject tokens = new JSONObject(http("POST", "/oauth2/v4/token", "grant_type=authorization_code&code=" + code, null));
        Realm realm = ApplicationSingleton.getInstance().getRealm();
        realm.beginTransaction();
        ClassToken classToken = realm.createObject(ClassToken.class);
        classToken.setAccessToken(tokens.getString("access_token"));
        classToken.setRefreshToken(tokens.getString("refresh_token"));
        realm.commitTransaction();
        return classToken.getAccessToken();
    }

    /** Calls the server directly, to set up or read the account's state. */
    protected String http(String method, String path, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() == 204) {
            return "";
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
