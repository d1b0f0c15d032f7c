/*
 * Drives the real screens through sign-in, subscription and rating while reading the server's
 * account state directly over HTTP. Each test seeds the server or the stored token, acts through
 * view clicks and dialogs, then waits for the tint the app sets and compares it with the server's
 * record. A red subscribe button means subscribed; a blue like or dislike marks the current rating
 * and a black one an unset rating.
 */
package bd.com.invento.sangeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.realm.ClassToken;
import bd.com.invento.sangeeta.realm.SubscriberId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, subscription and rating against the stand-in server's account state. */
public class AccountTest extends StandInTest {

    /**
     * Lists only the signed-in user's subscriptions to the channel the home screen shows, so a
     * count of 1 means subscribed and 0 means not.
     */
    private static final String SUBSCRIPTIONS = "/youtube/v3/subscriptions?mine=true&forChannelId=UCmRSTd4DSZExer2tPuYh3qA";

    /**
     * Builds the filter the app is expected to set; assertions compare it by equals with the
     * view's current filter.
     */
    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private static int red(MainActivity activity) {
        return ContextCompat.getColor(activity, R.color.colorYoutube);
    }

    /**
     * Reads the server state directly, bypassing the app.
     */
    private JSONArray subscriptions(String token) throws Exception {
        return new JSONObject(http("GET", SUBSCRIPTIONS, null, token)).getJSONArray("items");
    }

    /**
     * Creates the subscription without the app, as if the user had subscribed somewhere else.
     */
    private void subscribeOnServer(String token) throws Exception {
        http("POST", "/youtube/v3/subscriptions?part=snippet", "{\"snippet\":{\"resourceId\":{\"channelId\":\"UCmRSTd4DSZExer2tPuYh3qA\"}}}", token);
    }

    /**
     * Returns the first item's rating, which reads none once a rating is cleared.
     */
    private String rating(String token, String videoId) throws Exception {
        return new JSONObject(http("GET", "/youtube/v3/videos/getRating?id=" + videoId, null, token))
                .getJSONArray("items").getJSONObject(0).getString("rating");
    }

    /**
     * The token the app stored after signing in; findFirst returns null before any sign-in, so
     * call this only afterwards.
     */
    private static String savedToken() {
        return ApplicationSingleton.getInstance().getRealm().where(ClassToken.class).findFirst().getAccessToken();
    }

    /**
     * A subscription made before the screen opens must be found by the home's own check and shown
     * red; unsubscribing then asks for confirmation and empties the server list.
     */
    @Test
    public void aUserSubscribedElsewhereSeesTheButtonTintedAtStartAndCanUnsubscribe() throws Exception {
        String token = storedSignIn();
        subscribeOnServer(token);
        MainActivity activity = startHome();
        ImageView subscribe = activity.findViewById(R.id.imgBtnSubscribe);
        await(() -> tint(red(activity)).equals(subscribe.getColorFilter()));

        subscribe.performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        await(() -> ShadowToast.showedToast("Successfully unsubscribed from this channel!"));
        assertEquals(0, subscriptions(token).length());
    }

    @Test
    public void subscribeWithoutATokenSignsInFirstThenSubscribesToTheShownChannel() throws Exception {
        MainActivity activity = startHome();
        ImageView subscribe = activity.findViewById(R.id.imgBtnSubscribe);
        // No token yet, so the home has tinted nothing.
        assertNull(subscribe.getColorFilter());

        subscribe.performClick();
        // The click opens sign-in first; completing it lets the pending subscribe go ahead.
        signInThrough(activity, true);
        await(() -> tint(red(activity)).equals(subscribe.getColorFilter()));
        assertEquals("Successfully subscribed to this channel!", ShadowToast.getTextOfLatestToast());
        JSONArray items = subscriptions(savedToken());
        assertEquals(1, items.length());
        // The stored SubscriberId must equal the server's subscription id, because a later
        // unsubscribe deletes by that id.
        assertEquals(items.getJSONObject(0).getString("id"),
                ApplicationSingleton.getInstance().getRealm().where(SubscriberId.class).findFirst().getId());
    }

    @Test
    public void leavingTheSignInWithoutSigningInStoresAndSendsNothing() throws Exception {
        MainActivity activity = startHome();
        activity.findViewById(R.id.imgBtnSubscribe).performClick();
        signInThrough(activity, false);
        assertNull(ApplicationSingleton.getInstance().getRealm().where(ClassToken.class).findFirst());
        assertNull(((ImageView) activity.findViewById(R.id.imgBtnSubscribe)).getColorFilter());
    }

    @Test
    public void subscribeWithAStoredTokenPostsAtOnceAndUnsubscribeAsksFirst() throws Exception {
        String token = storedSignIn();
        MainActivity activity = startHome();
        ImageView subscribe = activity.findViewById(R.id.imgBtnSubscribe);
        // Clicking the holder layout also subscribes; with a stored token no sign-in activity is
        // started for a result.
        activity.findViewById(R.id.layoutSubscriptionHolder).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        await(() -> tint(red(activity)).equals(subscribe.getColorFilter()));
        assertEquals(1, subscriptions(token).length());

        subscribe.performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        await(() -> ShadowToast.showedToast("Successfully unsubscribed from this channel!"));
        assertEquals(0, subscriptions(token).length());
        await(() -> ApplicationSingleton.getInstance().getRealm().where(SubscriberId.class).findFirst() == null);

        // the screen reloads, unsubscribed; a new subscribe and unsubscribe use the new id
        await(() -> activity.findViewById(R.id.imgBtnSubscribe) != subscribe
                && text(activity, R.id.txtFeaturedVideoViewCount).length() > 0);
        // The reload replaces the button view, so each step looks it up again instead of reusing
        // subscribe.
        activity.findViewById(R.id.imgBtnSubscribe).performClick();
        await(() -> tint(red(activity)).equals(((ImageView) activity.findViewById(R.id.imgBtnSubscribe)).getColorFilter()));
        assertEquals(1, subscriptions(token).length());
        activity.findViewById(R.id.imgBtnSubscribe).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        // The second unsubscribe must use the id of the second subscription, or the server would
        // keep it.
        await(() -> ApplicationSingleton.getInstance().getRealm().where(SubscriberId.class).findFirst() == null);
        assertEquals(0, subscriptions(token).length());
    }

    @Test
    public void likeAndDislikeSendTheRatingAndToggleBackToNone() throws Exception {
        String token = storedSignIn();
        // Seeds a like on the server before the player opens, so its rating check must show like
        // as active.
        http("POST", "/youtube/v3/videos/rate?id=vid05&rating=like", "", token);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("ID_VIDEO", "vid05")).setup().get();
        ImageView like = activity.findViewById(R.id.imgLike);
        ImageView dislike = activity.findViewById(R.id.imgDisLike);
        await(() -> tint(Color.parseColor("#0099ff")).equals(like.getColorFilter()));

        // Clicking the active like clears the rating to none and turns the icon black.
        like.performClick();
        await(() -> tint(Color.BLACK).equals(like.getColorFilter()));
        assertEquals("none", rating(token, "vid05"));

        // Dislike then like: each click switches the rating, and the other icon goes back to
        // black.
        dislike.performClick();
        await(() -> tint(Color.parseColor("#0099ff")).equals(dislike.getColorFilter()));
        assertEquals("dislike", rating(token, "vid05"));
        like.performClick();
        await(() -> tint(Color.parseColor("#0099ff")).equals(like.getColorFilter()));
        assertEquals("like", rating(token, "vid05"));
        assertEquals(tint(Color.BLACK), dislike.getColorFilter());
    }

    @Test
    public void likeWithoutATokenSignsInFirst() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("ID_VIDEO", "vid05")).setup().get();
        ImageView like = activity.findViewById(R.id.imgLike);
        like.performClick();
        // Without a token the like waits for sign-in and is then sent with the token that sign-in
        // stored.
        signInThrough(activity, true);
        await(() -> tint(Color.parseColor("#0099ff")).equals(like.getColorFilter()));
        assertEquals("like", rating(savedToken(), "vid05"));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheSubscriptionCallsRetried() throws Exception {
        storedSignIn();
        MainActivity activity = startHome();
        ImageView subscribe = activity.findViewById(R.id.imgBtnSubscribe);
        // Expires the stored token on the server, so the subscribe call fails first and succeeds
        // only after the app refreshes the token and retries.
        server.expire(savedToken());
        subscribe.performClick();
        await(() -> tint(red(activity)).equals(subscribe.getColorFilter()));
        assertEquals("Successfully subscribed to this channel!", ShadowToast.getTextOfLatestToast());

        // Expired again to cover the unsubscribe path; savedToken is read afresh so each step uses
        // whatever token is stored at that moment.
        server.expire(savedToken());
        subscribe.performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        await(() -> ShadowToast.showedToast("Successfully unsubscribed from this channel!"));
        assertEquals(0, subscriptions(savedToken()).length());

        // Third path: a new home screen's startup subscription check must also refresh and retry
        // before it can show red.
        subscribeOnServer(savedToken());
        server.expire(savedToken());
        MainActivity again = startHome();
        await(() -> tint(red(again)).equals(((ImageView) again.findViewById(R.id.imgBtnSubscribe)).getColorFilter()));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRatingCheckRetried() throws Exception {
        String token = storedSignIn();
        http("POST", "/youtube/v3/videos/rate?id=vid05&rating=dislike", "", token);
        // The expired token makes the player's first rating check fail; the dislike shows blue
        // only if that check is refreshed and retried.
        server.expire(token);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("ID_VIDEO", "vid05")).setup().get();
        ImageView dislike = activity.findViewById(R.id.imgDisLike);
        await(() -> tint(Color.parseColor("#0099ff")).equals(dislike.getColorFilter()));
    }
}
