/*
 * Plays one YouTube video or a list of them, shows the current video's details above a list of
 * further videos, and lets the user rate, share or add videos to local playlists. onCreate starts
 * the player, then mainTainPlayListITemVideos picks a mode from the launch intent: a channel
 * playlist (KEY_VAL_ITEM_IST with PLAY_LIST_ID), a saved playlist (KEY_IS_FROM_MY_PLAYLIST true),
 * or a single video (ID_VIDEO). The JSON list in KEY_VAL_ITEM_IST is decoded again by the player
 * callback, refreshPerIndex and the card tap, so that extra is the shared source for list
 * positions, with curretVideoIndex and vidId naming the current entry. Volley requests fill the
 * details panel and the list, pulls on the refresh layout load further pages by pageToken, and
 * ratings use an access token kept in Realm.
 */
package bd.com.invento.sangeeta;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.models.ModelBase;
import bd.com.invento.sangeeta.models.channelhome.ChannelHome;
import bd.com.invento.sangeeta.models.channelhome.Item;
import bd.com.invento.sangeeta.models.channelhome.ResourceId;
import bd.com.invento.sangeeta.models.videos.ItemVideos;
import bd.com.invento.sangeeta.networks.CustomVolleyRequestQueue;
import bd.com.invento.sangeeta.networks.MultipartRequestJsonObject;
import bd.com.invento.sangeeta.realm.ClassToken;
import bd.com.invento.sangeeta.utils.ShowPlaylistDialog;
import bd.com.invento.sangeeta.utils.UrlHelper;
import bd.com.invento.sangeeta.youtubeauthorization.OAuthActivity;
import bd.com.invento.sangeeta.youtubeauthorization.Tokens;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends YouTubeBaseActivity because a YouTubePlayerView must live in one, and acts as its own
 * OnInitializedListener, so player setup waits for onInitializationSuccess.
 */
public class PlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the player's recovery dialog; onActivityResult initializes the player again
     * when that dialog returns.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    /**
     * Id of the video that the details request, the rating calls and the share menu items act on.
     * It stays empty until mainTainPlayListITemVideos sets it, and refreshPerIndex moves it when
     * the player changes video.
     */
    private String vidId = "";
    private TextView txtTitle, txtDescription, txtViewCount, txtLikeCount, txtDislikeCount, txtChannelTitle, txtMessage;
    private LinearLayout layoutDetails, layoutRoot;
    private CircularProgressView progressView;
    private ImageButton imgButtonExpand, imgBtnMore;
    /**
     * Expand state of the description, shared by all three initAction overloads, so it carries
     * over when the details panel is redrawn for another video.
     */
    private boolean isMoreButtonOpen = false;
    private RecyclerView recyclerView;
    /**
     * Holds listItems by reference, so the list is grown in place and then announced with
     * notifyDataSetChanged rather than replaced.
     */
    private VideoAdapterPlayerPage adapter;
    /**
     * Rows of the list below the player: search results, saved entries, or playlist items copied
     * into ItemVideos.
     */
    private List<ItemVideos> listItems;
    /**
     * Set only in single-video mode, from the FROM_MY_PLAYLIST extra; initView reads it to choose
     * whether the more button is shown.
     */
    private boolean isFromMyPlaylist = false;
    /**
     * Next-page token from the last search or playlist reply. Empty means the first page, and a
     * null or empty value after a reply makes the refresh listener stop instead of loading more.
     */
    private String pageToken = "";
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Access token taken from the latest sign-in result in onActivityResult.
     */
    private String token = "";
    private ImageView imgLike, imgDisLike;
    /**
     * Set from the getRating reply and from each rating sent. They decide whether a like or
     * dislike tap sends that rating or "none".
     */
    private boolean likeStatus = false, disLikeStatus = false;
    /**
     * Request codes for the sign-in that a like or dislike tap starts; onActivityResult uses them
     * to know which rating to send once a token arrives.
     */
    private static final int REQUEST_CODE_LIKE = 720;
    private static final int REQUEST_CODE_DIS_LIKE = 721;
    /**
     * Tells initApiGetNewToken what to repeat after a refresh: true runs initCheckRate again,
     * false sends a like.
     */
    private boolean isFromCheck = false;
    /**
     * Rating kept by requestAuthCode while the Google sign-in screen is open.
     */
    private String currentRateType = "";
    /**
     * Request code for the Google sign-in started by requestAuthCode; its result carries a server
     * auth code.
     */
    private static final int RC_GET_AUTH_CODE = 102;
    /**
     * Built in onCreate with the sign-in options; requestAuthCode takes its sign-in intent from
     * it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Channel playlist id from PLAY_LIST_ID. It stays empty in the other modes, which makes the
     * refresh listener page the channel search instead of a playlist.
     */
    private String playListId = "";
    /** Every playlist item that initApiCallPlayList has loaded for the list below, in its order. */
    private List<Item> playListItems = new ArrayList<>();
    /**
     * Position, in the intent's JSON list, of the video now shown. It starts at KEY_VIDEO_POSITION
     * and the player's next and previous events move it by one.
     */
    private int curretVideoIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before any findViewById call below, including the player view.
        setContentView(R.layout.activity_player);

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Player setup is asynchronous; the outcome arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubeView.initialize("UCmRSTd4DSZExer2tPuYh3qA", this);

        // The list is created before initView because the adapter built there keeps this same
        // instance.
        listItems = new ArrayList<>();
        listItems.clear();

        // Order matters: initView creates the views and the adapter that
        // mainTainPlayListITemVideos fills, and that method sets vidId, which initApiCall puts
        // into its request URL.
        initView();
        mainTainPlayListITemVideos();
        initApiCall();

        // Asks sign-in for a server auth code and an ID token as well as the email; the
        // RC_GET_AUTH_CODE branch of onActivityResult hands that auth code to initApiCallOAuth.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SIGN_IN_CLIENT_ID.apps.googleusercontent.com")
                .requestIdToken("YOUR_SIGN_IN_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Looks up the views, hides the details panel, spinner, root layout and empty message until
     * data arrives, and wires the list and the rating buttons.
     */
    private void initView() {
        layoutDetails = (LinearLayout) findViewById(R.id.layoutDetails);
        // Details stay hidden until initApiCall gets a reply; in list modes nothing in the shown
        // code makes them visible again.
        layoutDetails.setVisibility(View.GONE);
        progressView = (CircularProgressView) findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgButtonExpand = (ImageButton) findViewById(R.id.imgButtonExpand);
        txtViewCount = (TextView) findViewById(R.id.txtViewCount);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtDescription.setVisibility(View.GONE);
        txtLikeCount = (TextView) findViewById(R.id.txtLikeCount);
        txtDislikeCount = (TextView) findViewById(R.id.txtDislikeCount);
        txtChannelTitle = (TextView) findViewById(R.id.txtChannelTitle);
        imgBtnMore = (ImageButton) findViewById(R.id.imgBtnMore);

        // isFromMyPlaylist still has its default false at this point in onCreate, so the button is
        // shown unless the field was set earlier.
        if (isFromMyPlaylist) {
            imgBtnMore.setVisibility(View.GONE);
        } else {
            imgBtnMore.setVisibility(View.VISIBLE);
        }

        layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
        // The root layout, which holds the list, is shown only once a list reply arrives or saved
        // entries are loaded.
        layoutRoot.setVisibility(View.GONE);
        progressView = (CircularProgressView) findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A vertical linear layout lists one video per row.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter wraps listItems itself, so rows added to that list later appear after
        // notifyDataSetChanged.
        adapter = new VideoAdapterPlayerPage(listItems);
        recyclerView.setAdapter(adapter);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        imgLike = (ImageView) findViewById(R.id.imgLike);
        imgDisLike = (ImageView) findViewById(R.id.imgDisLike);
        // A tap sends the opposite of the current state: with likeStatus true it sends "none" to
        // remove the like, and with it false it sends "like".
        imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initRate(REQUEST_CODE_LIKE, likeStatus ? "none" : "like");
            }
        });
        // Same toggle for dislike: with disLikeStatus true a tap sends "none", otherwise
        // "dislike".
        imgDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initRate(REQUEST_CODE_DIS_LIKE, disLikeStatus ? "none" : "dislike");
            }
        });
    }

    /**
     * Sends the rating with the saved token. Without one, sign-in comes first and
     * onActivityResult sends the rating for requestCode.
     */
    private void initRate(int requestCode, String rate) {
        String savedToken = getSavedToken();
        // getSavedToken returns an empty string when no ClassToken is stored, which sends the user
        // to sign-in first.
        if (!TextUtils.isEmpty(savedToken)) {
            initApiCallRate(savedToken, rate);
        } else {
            startActivityForResult(new Intent(this, OAuthActivity.class), requestCode);
        }
    }

    /**
     * Picks the launch mode from the intent extras and sets vidId and curretVideoIndex for it.
     * Channel playlist mode loads its list from the playlist endpoint, saved playlist mode shows
     * the passed entries at once, and single-video mode loads related channel videos and the
     * user's rating.
     */
    private void mainTainPlayListITemVideos() {
        // The same test, a non-empty KEY_VAL_ITEM_IST, recurs in onInitializationSuccess,
        // refreshPerIndex and the card tap, so all four agree on which mode is active.
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("KEY_VAL_ITEM_IST"))) {
            String val = getIntent().getExtras().getString("KEY_VAL_ITEM_IST");
            boolean isFromMyPlayList = getIntent().getExtras().getBoolean("KEY_IS_FROM_MY_PLAYLIST");
            if (!isFromMyPlayList) {
                playListId = getIntent().getExtras().getString("PLAY_LIST_ID");
                // Gson needs a TypeToken to keep the element type of a generic List; without it
                // the entries would not decode as Item.
                Type listType = new TypeToken<List<Item>>() {
                }.getType();
                List<Item> items = new Gson().fromJson(val, listType);
                // Bundle.getInt gives 0 when the extra is absent. The index must lie inside the
                // decoded list, or the get on the next line throws.
                curretVideoIndex = getIntent().getExtras().getInt("KEY_VIDEO_POSITION");
                vidId = items.get(curretVideoIndex).getContentDetails().getVideoId();
                // The first playlist page is fetched with pageToken still empty; its items fill
                // the list below, while the player list comes from the intent.
                initApiCallPlayList();
            } else {
                Type listType = new TypeToken<List<ItemVideos>>() {
                }.getType();
                List<ItemVideos> items = new Gson().fromJson(val, listType);
                curretVideoIndex = getIntent().getExtras().getInt("KEY_VIDEO_POSITION");
                // Saved entries hold the video id under getId() rather than contentDetails, which
                // is why this branch decodes ItemVideos.
                vidId = items.get(curretVideoIndex).getId().getVideoId();
                // No request is made in this mode, so the list is shown at once and the pull
                // spinner is cleared.
                layoutRoot.setVisibility(View.VISIBLE);
                stopLoader();
                listItems.addAll(items);
                // Shows the empty message when the passed list has no entries.
                if (listItems.size() <= 0) {
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    txtMessage.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                // Installs the refresh listener. pageToken is empty in this mode, so a pull only
                // clears the spinner.
                initAction();
            }
        } else {
            if (getIntent().getExtras() != null) {
                // Single-video mode: the id comes straight from ID_VIDEO, and the list is filled
                // from the channel search.
                vidId = getIntent().getExtras().getString("ID_VIDEO");
                isFromMyPlaylist = getIntent().getExtras().getBoolean("FROM_MY_PLAYLIST");
                Log.e("VID_ID", "is: " + vidId);
                initApiCallVideos();
                // Asks for the user's existing rating of vidId so the like and dislike icons start
                // in the right state.
                initCheckRate();
            }
        }
    }

    /**
     * Loads what the player shows and registers its listeners. Nothing runs when wasRestored is
     * true, the case where the player view restores its own state. List modes decode the intent
     * list again and start it at curretVideoIndex, which mainTainPlayListITemVideos set from
     * KEY_VIDEO_POSITION.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("KEY_VAL_ITEM_IST"))) {
                String val = getIntent().getExtras().getString("KEY_VAL_ITEM_IST");
                boolean isFromMyPlayList = getIntent().getExtras().getBoolean("KEY_IS_FROM_MY_PLAYLIST");
                if (!isFromMyPlayList) {
                    // Reads playListId again from the intent so this path does not depend on the
                    // earlier call having run.
                    playListId = getIntent().getExtras().getString("PLAY_LIST_ID");
                    Type listType = new TypeToken<List<Item>>() {
                    }.getType();
                    List<Item> items = new Gson().fromJson(val, listType);
                    // Ids are collected in the same order as the intent list and the player starts at
                    // curretVideoIndex, so player playlist positions line up with the indices that
                    // curretVideoIndex and refreshPerIndex use.
                    List<String> vidIds = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        vidIds.add(items.get(i).getContentDetails().getVideoId());
                    }
                    // Starts the whole list at curretVideoIndex from time 0. With five ids and
                    // index 2, the third video plays first and next and previous stay inside these
                    // five.
                    player.loadVideos(vidIds, curretVideoIndex, 0);
                    // Fills title, description and channel from the intent item, since entries in
                    // the player list have no statistics request of their own.
                    initAction(items.get(curretVideoIndex));
                } else {
                    Type listType = new TypeToken<List<ItemVideos>>() {
                    }.getType();
                    List<ItemVideos> items = new Gson().fromJson(val, listType);
                    List<String> vidIds = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        vidIds.add(items.get(i).getId().getVideoId());
                    }
                    player.loadVideos(vidIds, curretVideoIndex, 0);
                    // Saved playlist mode fills the details from the passed ItemVideos in the same
                    // way.
                    initAction(items.get(curretVideoIndex));
                }
            } else {
                // Single-video mode loads only vidId, so there is no playlist and the playlist
                // listener below gets no next or previous events.
                player.loadVideo(vidId);
            }

            // Keeps curretVideoIndex in step with the player. Starting at 2, one onNext makes it 3
            // and refreshPerIndex(3) points vidId and the details at the fourth entry.
            player.setPlaylistEventListener(new YouTubePlayer.PlaylistEventListener() {
                @Override
                public void onPrevious() {
                    Log.e("*** PREV", "prev");
                    curretVideoIndex--;
                    refreshPerIndex(curretVideoIndex);
                }

                @Override
                public void onNext() {
                    Log.e("*** NXT", "prev");
                    curretVideoIndex++;
                    refreshPerIndex(curretVideoIndex);
                }

                @Override
                public void onPlaylistEnded() {
                    Log.e("*** END", "prev");
                }
            });

            // Only the end of a video is handled. It redraws the details for curretVideoIndex
            // without moving it; the move comes from onNext.
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {
                    // Uses the index as it stands; refreshPerIndex returns at once in single-video
                    // mode.
                    refreshPerIndex(curretVideoIndex);
                    Log.e("*** ENDED", "prev");
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });

            // DEFAULT shows the player's full set of controls, including next and previous for a
            // list.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }

    }

    /**
     * A recoverable failure shows the library's dialog, whose result returns under
     * RECOVERY_REQUEST; any other failure shows only a toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, R.string.youtube_player_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles four request codes: player recovery, sign-in started by a like or dislike tap, and
     * Google sign-in for an auth code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retries player setup with the same arguments as onCreate once the user has acted on
            // the recovery dialog.
            getYouTubePlayerProvider().initialize("UCmRSTd4DSZExer2tPuYh3qA", this);
        }
        // data is null when the sign-in screen closes without a result; then nothing is stored and
        // no rating is sent.
        if (requestCode == REQUEST_CODE_LIKE && data != null) {
            // OAuthActivity returns a Tokens object as a serializable extra under this key,
            // holding both the access and the refresh token.
            Tokens tokens = (Tokens) data.getSerializableExtra("com.blundell.youtubesignin.ui.OAuthActivity.EXTRA_TOKENS");
            token = tokens.getAccessToken();

            // Adds a new ClassToken row inside a write transaction; getSavedToken and the rating
            // requests read the first ClassToken that the query finds.
            Realm realm = ApplicationSingleton.getInstance().getRealm();
            realm.beginTransaction();
            ClassToken classToken = realm.createObject(ClassToken.class);
            classToken.setAccessToken(tokens.getAccessToken());
            classToken.setRefreshToken(tokens.getRefreshToken());
            realm.commitTransaction();

            // Decides between "like" and "none" as the tap did, using likeStatus as it stands when
            // the result arrives.
            if (!likeStatus)
                initApiCallRate(token, "like");
            else
                initApiCallRate(token, "none");
        }

        if (requestCode == REQUEST_CODE_DIS_LIKE && data != null) {
            Tokens tokens = (Tokens) data.getSerializableExtra("com.blundell.youtubesignin.ui.OAuthActivity.EXTRA_TOKENS");
            token = tokens.getAccessToken();

            Realm realm = ApplicationSingleton.getInstance().getRealm();
            realm.beginTransaction();
            ClassToken classToken = realm.createObject(ClassToken.class);
            classToken.setAccessToken(tokens.getAccessToken());
            classToken.setRefreshToken(tokens.getRefreshToken());
            realm.commitTransaction();

            // Same choice for dislike: "dislike" when not yet disliked, otherwise "none".
            if (!disLikeStatus)
                initApiCallRate(token, "dislike");
            else
                initApiCallRate(token, "none");
        }

        if (requestCode == RC_GET_AUTH_CODE) {
            // Extracts the Google sign-in result from the returned intent; only a successful one
            // carries an account with a server auth code.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.e("TAG", "onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String authCode = acct.getServerAuthCode();
                initApiCallOAuth(authCode);
            }
        }
    }

    /**
     * Posts the server auth code to the OAuth token endpoint as a form. The reply is only logged,
     * and failures go to the shared Volley error printer.
     */
    private void initApiCallOAuth(final String code) {
        String url = "https://www.googleapis.com/oauth2/v4/token";

        JsonObjectRequest mrj = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE token***", "received");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Fields of an authorization-code grant, with the received code added last.
                params.put("grant_type", "authorization_code");
                params.put("client_id", "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
                params.put("client_secret", "");
                params.put("redirect_uri", "http://localhost");
                params.put("code", code);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


            // Decodes the body with the charset named in the response headers. An unknown charset
            // or a body that is not JSON becomes a ParseError for the error listener instead of a
            // success.
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    parsed = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }

                return parsed;
            }
        };
        // All requests share the one queue from CustomVolleyRequestQueue.
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * The player view is the provider; onActivityResult initializes through it after recovery.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    /**
     * Fetches contentDetails, statistics and snippet for vidId and fills the details panel,
     * including the like and dislike counts, through initAction(ChannelHome).
     */
    private void initApiCall() {
        // The spinner runs until either listener hides it; the details panel appears only on
        // success.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }

        // %2C is an encoded comma, so the part list reads contentDetails, statistics and snippet.
        String getSingleVideoUrl = UrlHelper.newUrl("videos") +
                "?part=contentDetails%2Cstatistics%2Csnippet&id=" + vidId +
                "&key=YOUR_YOUTUBE_API_KEY";
        Log.e("URL_URL", "is: " + getSingleVideoUrl);
        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getSingleVideoUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE ***", "is: " + response);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                layoutDetails.setVisibility(View.VISIBLE);
                // ModelBase is a shared instance: setResponse parses the reply into it and
                // getChannelHome returns the parsed result.
                ModelBase mb = ModelBase.getInstance().setResponse(response);
                initAction(mb.getChannelHome());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Fills the details panel from the first item of a videos reply, which holds one item when the
     * request names one id. It is the only overload that sets the like and dislike counts, so
     * those counts stay as first loaded when the player later moves to another entry.
     */
    private void initAction(final ChannelHome channelHome) {
        txtTitle.setText(channelHome.getItems().get(0).getSnippet().getTitle());
        imgButtonExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the shared flag and swaps both the description visibility and the
                // arrow icon, so they always match.
                isMoreButtonOpen = !isMoreButtonOpen;
                if (isMoreButtonOpen) {
                    txtDescription.setVisibility(View.VISIBLE);
                    imgButtonExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    txtDescription.setVisibility(View.GONE);
                    imgButtonExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        txtDescription.setText(channelHome.getItems().get(0).getSnippet().getDescription());
        txtLikeCount.setText(channelHome.getItems().get(0).getStatistics().getLikeCount());
        txtDislikeCount.setText(channelHome.getItems().get(0).getStatistics().getDislikeCount());
        txtChannelTitle.setText(channelHome.getItems().get(0).getSnippet().getChannelTitle());

        // Each call replaces the more button's listener, so the menu always acts on the video last
        // drawn here.
        imgBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(PlayerActivity.this, imgBtnMore);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.menuAddNew:
                                //Show dialog
                                ShowPlaylistDialog spd = new ShowPlaylistDialog(PlayerActivity.this);
                                // The details-panel menus pass true as the second argument to the
                                // playlist dialogs, while the list rows pass false.
                                spd.initDialogNewPlaylist(channelHome.getItems().get(0), true);
                                break;
                            case R.id.menuAddExisting:
                                //Show dialog
                                if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                    ShowPlaylistDialog spd2 = new ShowPlaylistDialog(PlayerActivity.this);
                                    spd2.initDialogExistingPlaylist(channelHome.getItems().get(0), true);
                                } else {
                                    Toast.makeText(PlayerActivity.this, "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.menuShareVideo:
                                // This shares the vidId field, which refreshPerIndex moves on
                                // with the playlist.
                                ApplicationSingleton.getInstance().shareYoutubeVideos(PlayerActivity.this, vidId);
                                break;
                        }

                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });
    }

    /**
     * Fills the details panel from a channel playlist item of the intent list. Its snippet
     * supplies title, description and channel, and the counts are left as they were.
     */
    private void initAction(final Item itemz) {
        txtTitle.setText(itemz.getSnippet().getTitle());
        imgButtonExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMoreButtonOpen = !isMoreButtonOpen;
                if (isMoreButtonOpen) {
                    txtDescription.setVisibility(View.VISIBLE);
                    imgButtonExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    txtDescription.setVisibility(View.GONE);
                    imgButtonExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        txtDescription.setText(itemz.getSnippet().getDescription());
        txtChannelTitle.setText(itemz.getSnippet().getChannelTitle());

        imgBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(PlayerActivity.this, imgBtnMore);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.menuAddNew:
                                //Show dialog
                                ShowPlaylistDialog spd = new ShowPlaylistDialog(PlayerActivity.this);
                                // The menu adds the Item that drew the panel, captured when this
                                // listener was set.
                                spd.initDialogNewPlaylist(itemz, true);
                                break;
                            case R.id.menuAddExisting:
                                //Show dialog
                                if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                    ShowPlaylistDialog spd2 = new ShowPlaylistDialog(PlayerActivity.this);
                                    spd2.initDialogExistingPlaylist(itemz, true);
                                } else {
                                    Toast.makeText(PlayerActivity.this, "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.menuShareVideo:
                                // vidId is the id of itemz, set at launch or by refreshPerIndex.
                                ApplicationSingleton.getInstance().shareYoutubeVideos(PlayerActivity.this, vidId);
                                break;
                        }

                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });
    }

    /**
     * Same as the Item overload but for a saved ItemVideos entry, used in saved playlist mode.
     */
    private void initAction(final ItemVideos itemz) {
        txtTitle.setText(itemz.getSnippet().getTitle());
        imgButtonExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMoreButtonOpen = !isMoreButtonOpen;
                if (isMoreButtonOpen) {
                    txtDescription.setVisibility(View.VISIBLE);
                    imgButtonExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    txtDescription.setVisibility(View.GONE);
                    imgButtonExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });
        txtDescription.setText(itemz.getSnippet().getDescription());
        txtChannelTitle.setText(itemz.getSnippet().getChannelTitle());

        imgBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(PlayerActivity.this, imgBtnMore);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.menuAddNew:
                                //Show dialog
                                ShowPlaylistDialog spd = new ShowPlaylistDialog(PlayerActivity.this);
                                spd.initDialogNewPlaylist(itemz, true);
                                break;
                            case R.id.menuAddExisting:
                                //Show dialog
                                if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                    ShowPlaylistDialog spd2 = new ShowPlaylistDialog(PlayerActivity.this);
                                    spd2.initDialogExistingPlaylist(itemz, true);
                                } else {
                                    Toast.makeText(PlayerActivity.this, "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.menuShareVideo:
                                // vidId is the id of itemz, set at launch or by refreshPerIndex.
                                ApplicationSingleton.getInstance().shareYoutubeVideos(PlayerActivity.this, vidId);
                                break;
                        }

                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });
    }

    /**
     * Records the requested rating, then starts sign-in. The result comes back in onActivityResult
     * under RC_GET_AUTH_CODE.
     */
    private void requestAuthCode(String rate) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        this.currentRateType = rate;
        startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }


    /**
     * Fetches one page of the channel's videos from search and appends them to the list, so each
     * pull adds a page below the last one.
     */
    private void initApiCallVideos() {
        // 15 results per page; an empty pageToken asks for the first page.
        String getRelatedUrl = UrlHelper.newUrl("search") +
                "?part=snippet&channelId=UCmRSTd4DSZExer2tPuYh3qA&maxResults=15&pageToken=" + pageToken +
                "&type=video" +
                "&key=YOUR_YOUTUBE_API_KEY";
        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getRelatedUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE ***", "is: " + response);
                stopLoader();
                layoutRoot.setVisibility(View.VISIBLE);
                ModelBase mb = ModelBase.getInstance().setResponseVideos(response);
                // A null or empty next token makes the refresh listener stop paging.
                pageToken = mb.getVideoHome().getNextPageToken();
                // Appends instead of replacing; after two pages of 15 the list shows 30 rows.
                listItems.addAll(mb.getVideoHome().getItemVideos());
                if (listItems.size() <= 0) {
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    txtMessage.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                // Installs the refresh listener again on each reply; the new one behaves the same
                // as the old.
                initAction();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoader();
            }
        });
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Fetches one page of the channel playlist, keeps the raw items in playListItems and appends a
     * copy of each as an ItemVideos row.
     */
    private void initApiCallPlayList() {
        // The centre spinner shows only for the first page; later pages are started by a pull,
        // whose own spinner stopLoader clears.
        if (TextUtils.isEmpty(pageToken)) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }
        }

        // Turns a null token into an empty string, since concatenating null would put the text
        // "null" into the URL.
        if (TextUtils.isEmpty(pageToken)) {
            pageToken = "";
        }
        String getPlaylistItemsUrl = UrlHelper.newUrl("playlistItems") +
                "?part=contentDetails%2Csnippet&playlistId=" + playListId +
                "&maxResults=15&pageToken=" + pageToken +
                "&key=YOUR_YOUTUBE_API_KEY";
        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getPlaylistItemsUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                layoutRoot.setVisibility(View.VISIBLE);
                stopLoader();
                ModelBase mb = ModelBase.getInstance().setResponse(response);
                // A null or empty next token here ends paging in the refresh listener.
                pageToken = mb.getChannelHome().getNextPageToken();
                List<Item> items = new ArrayList<>();
                items.addAll(mb.getChannelHome().getItems());
                // playListItems grows in step with listItems, so row i of the list matches entry i
                // of playListItems.
                playListItems.addAll(items);
                // kind, etag, snippet and the video id are copied into each ItemVideos. The adapter
                // draws these rows from the snippet, and the share item reads the id.
                for (int i = 0; i < items.size(); i++) {
                    ItemVideos itemVideos = new ItemVideos();
                    itemVideos.setKind(items.get(i).getKind());
                    itemVideos.setEtag(items.get(i).getEtag());
                    itemVideos.setSnippet(items.get(i).getSnippet());
                    itemVideos.setId(new ResourceId(items.get(i).getContentDetails().getVideoId()));
                    listItems.add(itemVideos);
                }
                if (listItems.size() <= 0) {
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    txtMessage.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                initAction();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                // Clears the pull spinner on failure too, so a failed page does not leave it
                // spinning.
                stopLoader();
            }
        });
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Clears the pull spinner 500 ms later through a Handler on the calling thread's looper; the
     * Volley callbacks that call it run on the main thread.
     */
    private void stopLoader() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (PlayerActivity.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSwipyRefreshLayout != null) {
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Swipes in either direction load the next page only while pageToken is non-empty: of the
     * playlist in playlist mode, of the channel search otherwise. Otherwise the spinner is simply
     * cleared so it does not keep spinning.
     */
    private void initAction() {
        // One listener serves both pull directions; the log line only records which one it was.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.e("MainActivity", "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                // Example: in saved playlist mode pageToken is empty, so a pull only calls
                // stopLoader.
                if (!TextUtils.isEmpty(pageToken)) {
                    // An empty playListId, as in single-video mode, pages the channel search;
                    // otherwise the playlist is paged.
                    if (TextUtils.isEmpty(playListId)) {
                        initApiCallVideos();
                    } else {
                        initApiCallPlayList();
                    }
                } else {
                    stopLoader();
                }
            }
        });
    }

    /**
     * Returns the access token of the first stored ClassToken, or an empty string when none is
     * stored.
     */
    private String getSavedToken() {
        String token = "";
        Realm realm = ApplicationSingleton.getInstance().getRealm();
        realm.beginTransaction();
        ClassToken classToken = realm.where(ClassToken.class).findFirst();
        if (classToken != null) {
            token = classToken.getAccessToken();
        }
        realm.commitTransaction();
        return token;
    }

    /**
     * Posts a rating of "like", "dislike" or "none" for vidId with the given bearer token. The
     * icons and status flags change in parseNetworkResponse when the status is 200 or 204.
     */
    private void initApiCallRate(final String token, final String rate) {
        String rateUrl = UrlHelper.newUrl("videos/rate") +
                "?id=" + vidId +
                "&rating=" + rate +
                "&key=YOUR_YOUTUBE_API_KEY";
        JsonObjectRequest mrj = new JsonObjectRequest(Request.Method.POST, rateUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE ***", "is: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
                // A 401 means the access token was refused; this branch only sets isFromCheck to
                // false.
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    Realm realm = ApplicationSingleton.getInstance().getRealm();
                    realm.beginTransaction();
                    isFromCheck = false;
                    realm.commitTransaction();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The token goes in as a bearer Authorization header; the rating itself is in the
                // query string.
                params.put("Authorization", "Bearer " + token);
                return params;
            }


            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                int mStatusCode = response.statusCode;
                // Both 200 and 204 count as success. Blue marks the active rating and black marks
                // inactive. The status flags follow the rating that was sent.
                if (mStatusCode == 204 || mStatusCode == 200) {
                    Log.e("RATE_RATE", "success!");
                    // parseNetworkResponse runs on a Volley worker thread, so the icon changes
                    // must be posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rate.equals("like")) {
                                imgLike.setColorFilter(Color.parseColor("#0099ff"));
                                imgDisLike.setColorFilter(Color.parseColor("#000000"));
                                likeStatus = true;
                                disLikeStatus = false;
                            }

                            if (rate.equals("dislike")) {
                                imgDisLike.setColorFilter(Color.parseColor("#0099ff"));
                                imgLike.setColorFilter(Color.parseColor("#000000"));
                                disLikeStatus = true;
                                likeStatus = false;
                            }

                            if (rate.equals("none")) {
                                imgLike.setColorFilter(Color.parseColor("#000000"));
                                imgDisLike.setColorFilter(Color.parseColor("#000000"));
                                likeStatus = false;
                                disLikeStatus = false;
                            }
                        }
                    });

                }

                // Parsing comes after the icon update, so an empty 204 body, which is not valid
                // JSON and ends as a ParseError, still leaves the icons changed.
                Response<JSONObject> parsed;
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    parsed = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }

                return parsed;
            }
        };
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Trades the stored refresh token for a new access token, writes it into the first ClassToken,
     * then repeats the rating check or sends a like, depending on isFromCheck.
     */
    private void initApiGetNewToken(final String refreshToken) {
        String url = UrlHelper.server("https://accounts.google.com") + "/o/oauth2/token";
        JsonObjectRequest mrj = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE token***", "received");
                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();
                JsonParser jsonParser = new JsonParser();
                // The Volley JSONObject is parsed again with Gson to read access_token as a
                // string.
                JsonObject object = (JsonObject) jsonParser.parse(response.toString());
                ClassToken classToken = realm.where(ClassToken.class).findFirst();
                classToken.setAccessToken(object.get("access_token").getAsString());
                realm.commitTransaction();

                // isFromCheck is true when the 401 came from initCheckRate, so the check runs
                // again with the new token; otherwise a like is sent.
                if (!isFromCheck)
                    initApiCallRate(classToken.getAccessToken(), "like");
                else
                    initCheckRate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
            }
        }) {
            @Override
            public byte[] getBody() {
                String val = "client_id=YOUR_REFRESH_CLIENT_ID.apps.googleusercontent.com" +
                        "&refresh_token=" + refreshToken +
                        "&grant_type=refresh_token";

                return val.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    parsed = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }

                return parsed;
            }
        };
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Asks for the user's rating of vidId and colours the like and dislike icons to match, setting
     * the status flags that the next tap reads.
     */
    private void initCheckRate() {
        String url = UrlHelper.newUrl("videos/getRating") +
                "?id=" + vidId +
                "&key=YOUR_YOUTUBE_API_KEY";
        JsonObjectRequest mrj = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("***RESPONSEgetrate***", "is: " + response);
                ModelBase mb = ModelBase.getInstance();
                mb.setResponse(response);
                // The getRating reply is read through the same ChannelHome model; only the first
                // item's rating is used.
                String rating = mb.getChannelHome().getItems().get(0).getRating();
                // Two separate checks: "like" marks only the like icon, "dislike" marks only the
                // dislike icon, and "none" clears both. With "like", the like icon turns blue,
                // likeStatus becomes true and the dislike icon is left unchanged.
                if (rating.equals("like")) {
                    imgLike.setColorFilter(Color.parseColor("#0099ff"));
                    likeStatus = true;
                } else if (rating.equals("none")) {
                    imgLike.setColorFilter(Color.parseColor("#000000"));
                    likeStatus = false;
                }
                if (rating.equals("dislike")) {
                    imgDisLike.setColorFilter(Color.parseColor("#0099ff"));
                    disLikeStatus = true;
                } else if (rating.equals("none")) {
                    imgDisLike.setColorFilter(Color.parseColor("#000000"));
                    disLikeStatus = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
                // A 401 starts a token refresh with the stored refresh token; isFromCheck true
                // makes a successful refresh run this check again.
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    Realm realm = ApplicationSingleton.getInstance().getRealm();
                    realm.beginTransaction();
                    final ClassToken classToken = realm.where(ClassToken.class).findFirst();
                    isFromCheck = true;
                    initApiGetNewToken(classToken.getRefreshToken());
                    realm.commitTransaction();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The header is built when the request is sent, from the first stored ClassToken,
                // so the retry after a refresh carries the new access token.
                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();
                ClassToken classToken = realm.where(ClassToken.class).findFirst();
                realm.commitTransaction();
                params.put("Authorization", "Bearer " + classToken.getAccessToken());
                return params;
            }


            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    parsed = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }

                return parsed;
            }
        };
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Makes the given entry the current video: vidId, and the details panel redrawn by decoding
     * the intent list again. It does nothing in single-video mode. index must lie within the
     * decoded list.
     */
    private void refreshPerIndex(int curretVideoIndex) {
        // Decodes the intent list again instead of keeping it, so the intent extra stays the one
        // source for list positions.
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("KEY_VAL_ITEM_IST"))) {
            String val = getIntent().getExtras().getString("KEY_VAL_ITEM_IST");
            boolean isFromMyPlayList = getIntent().getExtras().getBoolean("KEY_IS_FROM_MY_PLAYLIST");
            if (!isFromMyPlayList) {
                // Read again so playListId matches the intent even if this runs before the other
                // readers.
                playListId = getIntent().getExtras().getString("PLAY_LIST_ID");
                Type listType = new TypeToken<List<Item>>() {
                }.getType();
                List<Item> items = new Gson().fromJson(val, listType);
                // vidId now points at the new entry, so rating and share act on the video the
                // player moved to.
                vidId = items.get(curretVideoIndex).getContentDetails().getVideoId();
                initAction(items.get(curretVideoIndex));
            } else {
                Type listType = new TypeToken<List<ItemVideos>>() {
                }.getType();
                List<ItemVideos> items = new Gson().fromJson(val, listType);
                vidId = items.get(curretVideoIndex).getId().getVideoId();
                initAction(items.get(curretVideoIndex));
            }
        }
    }

    /**
     * Draws each video row with thumbnail, title, channel and date, plus a menu to add to a
     * playlist or share, and a tap that opens that video in a new PlayerActivity.
     */
    public class VideoAdapterPlayerPage extends RecyclerView.Adapter<VideoAdapterPlayerPage.MyViewHolder> {

        private List<ItemVideos> dataSet;
        private ImageLoader mImageLoader;

        public VideoAdapterPlayerPage(List<ItemVideos> data) {
            this.dataSet = data;
            // Thumbnails load through the image loader of the shared Volley queue.
            mImageLoader = CustomVolleyRequestQueue.getInstance(PlayerActivity.this).getImageLoader();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_home_playlist, parent, false);

            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
            NetworkImageView imgThumbnail = holder.imgThumbnail;
            TextView txtVideoTitle = holder.txtVideoTitle;
            TextView txtChannelTitle = holder.txtChannelTitle;
            TextView txtPublishedDate = holder.txtPublishedDate;
            final ImageButton imgBtnMore = holder.imgBtnMore;
            CardView cardView = holder.cardView;

            // A row whose snippet has no thumbnails is shown empty with nothing to tap, also in a
            // recycled holder.
            if (dataSet.get(listPosition).getSnippet().getThumbnails() != null) {
                // The high-resolution thumbnail URL is requested through the loader and also set
                // on the NetworkImageView, which shows it when it arrives.
                mImageLoader.get(dataSet.get(listPosition).getSnippet().getThumbnails().getHigh().getUrl(), ImageLoader.getImageListener(imgThumbnail, -1, -1));
                imgThumbnail.setImageUrl(dataSet.get(listPosition).getSnippet().getThumbnails().getHigh().getUrl(), mImageLoader);

                txtVideoTitle.setText(dataSet.get(listPosition).getSnippet().getTitle());
                txtChannelTitle.setText(dataSet.get(listPosition).getSnippet().getChannelTitle());

                // Reads the timestamp up to the seconds and writes back only the year, month and
                // day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
                Date d = null;
                try {
                    d = sdf.parse(dataSet.get(listPosition).getSnippet().getPublishedAt());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String formattedTime = output.format(d);

                txtPublishedDate.setText(formattedTime);

                imgBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(PlayerActivity.this, imgBtnMore);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();
                                switch (id) {
                                    case R.id.menuAddNew:
                                        //Show dialog
                                        ShowPlaylistDialog spd = new ShowPlaylistDialog(PlayerActivity.this);
                                        // Rows pass false as the second argument to the playlist
                                        // dialogs and hand over their own ItemVideos.
                                        spd.initDialogNewPlaylist(dataSet.get(listPosition), false);
                                        break;
                                    case R.id.menuAddExisting:
                                        //Show dialog
                                        if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                            ShowPlaylistDialog spd2 = new ShowPlaylistDialog(PlayerActivity.this);
                                            spd2.initDialogExistingPlaylist(dataSet.get(listPosition), false);
                                        } else {
                                            Toast.makeText(PlayerActivity.this, "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.menuShareVideo:
                                        // Shares the id stored in the row, not the vidId field of
                                        // the player.
                                        ApplicationSingleton.getInstance().shareYoutubeVideos(PlayerActivity.this, dataSet.get(listPosition).getId().getVideoId());
                                        break;
                                }

                                return true;
                            }
                        });

                        popup.show(); //showing popup menu
                    }
                });

                // Tapping a card replaces this screen with a new PlayerActivity. In list modes it
                // passes the tapped row position as KEY_VIDEO_POSITION with the same JSON list, or,
                // for a row that a pull added, the playlist items loaded here, so the new instance
                // starts at that entry.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current screen closes first, so going back from the new one does not
                        // return here.
                        finish();
                        Intent intent = new Intent(PlayerActivity.this, PlayerActivity.class);
                        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("KEY_VAL_ITEM_IST"))) {
                            String val = getIntent().getExtras().getString("KEY_VAL_ITEM_IST");
                            boolean isFromMyPlayList = getIntent().getExtras().getBoolean("KEY_IS_FROM_MY_PLAYLIST");
                            if (!isFromMyPlayList) {
                                playListId = getIntent().getExtras().getString("PLAY_LIST_ID");
                                Type listType = new TypeToken<List<Item>>() {
                                }.getType();
                                List<Item> items = new Gson().fromJson(val, listType);
                                // Example: the intent list holds 15 entries and the user taps row
                                // 20, added by a pull; 20 is not below 15, so the JSON of
                                // playListItems is passed, and since it matches the list row for
                                // row, index 20 is valid in the new instance.
                                intent.putExtra("KEY_VAL_ITEM_IST", listPosition < items.size() ? val : new Gson().toJson(playListItems));
                                intent.putExtra("PLAY_LIST_ID", playListId);
                                intent.putExtra("KEY_VIDEO_POSITION", listPosition);
                                startActivity(intent);
                            } else {
                                // Saved playlist mode passes the same list with the tapped
                                // position and keeps the saved-playlist flag.
                                intent.putExtra("KEY_VAL_ITEM_IST", val);
                                intent.putExtra("KEY_VIDEO_POSITION", listPosition);
                                intent.putExtra("KEY_IS_FROM_MY_PLAYLIST", true);
                                startActivity(intent);
                            }
                        } else {
                            // Single-video mode passes only the tapped id, so the new screen loads
                            // its related list again from the first page.
                            intent.putExtra("ID_VIDEO", dataSet.get(listPosition).getId().getVideoId());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // A row without thumbnails is cleared and loses both listeners, so a recycled
                // holder keeps no text or tap from an earlier row.
                imgThumbnail.setImageUrl(null, mImageLoader);
                txtVideoTitle.setText("");
                txtChannelTitle.setText("");
                txtPublishedDate.setText("");
                imgBtnMore.setOnClickListener(null);
                cardView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, which grows as pages arrive.
            return dataSet.size();
        }

        /**
         * Caches the row's child views once per inflated row so binding does not search the layout
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            NetworkImageView imgThumbnail;
            TextView txtVideoTitle, txtChannelTitle, txtPublishedDate;
            ImageButton imgBtnMore;
            CardView cardView;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imgThumbnail = (NetworkImageView) itemView.findViewById(R.id.imgThumbnail);

                this.txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
                this.txtChannelTitle = (TextView) itemView.findViewById(R.id.txtChannelTitle);
                this.txtPublishedDate = (TextView) itemView.findViewById(R.id.txtPublishedDate);
                this.imgBtnMore = (ImageButton) itemView.findViewById(R.id.imgBtnMore);
                this.cardView = (CardView) itemView.findViewById(R.id.cardView);
            }
        }

    }

    /**
     * Player state listener that only writes a log line for each state event, each under its own
     * tag.
     */
    YouTubePlayer.PlayerStateChangeListener listener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            Log.e("ON_LOADING", "called");
        }

        @Override
        public void onLoaded(String s) {
            Log.e("ON_LOADED", "called");
        }

        @Override
        public void onAdStarted() {
            Log.e("ON_STARTED", "called");
        }

        @Override
        public void onVideoStarted() {
            Log.e("ON_VIDEO_STARTED", "called");
        }

        @Override
        public void onVideoEnded() {
            Log.e("ON_VIDEO_ENDED", "called");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            Log.e("ON_ERROR", "called");
        }
    };

}
