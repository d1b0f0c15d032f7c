/*
 * Shows the home screen of one fixed channel: a banner, the title and subscriber count, a featured
 * trailer video, the latest uploads and a subscribe toggle. onCreateView starts the channel
 * request, and its response wires the header and buttons before starting the subscription check,
 * the featured-video request and the uploads request, each of which fills its own part of the
 * view. Subscribing and unsubscribing send authorized requests with an access token kept in Realm;
 * when no token is stored, the OAuth screen opens and onActivityResult continues the call. A 401
 * reply refreshes the token through initApiGetNewToken, and the shared field callStatus tells that
 * refresh which call to repeat. After an unsubscribe, the stored subscription id is deleted and
 * the fragment is detached and re-attached, which reloads everything.
 */
package bd.com.invento.sangeeta.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bd.com.invento.sangeeta.PlayerActivity;
import bd.com.invento.sangeeta.R;
import bd.com.invento.sangeeta.SinglePlaylistItemActivity;
import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.models.ModelBase;
import bd.com.invento.sangeeta.models.channelhome.ChannelHome;
import bd.com.invento.sangeeta.models.channelhome.Item;
import bd.com.invento.sangeeta.networks.CustomVolleyRequestQueue;
import bd.com.invento.sangeeta.networks.MultipartRequestJsonObject;
import bd.com.invento.sangeeta.realm.ClassToken;
import bd.com.invento.sangeeta.realm.SubscriberId;
import bd.com.invento.sangeeta.utils.DownloadImageTask;
import bd.com.invento.sangeeta.utils.ProportionalImageView;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request codes for the OAuth screen. onActivityResult uses them to decide whether the new
     * token continues a subscribe (520) or an unsubscribe (525).
     */
    private static final int REQUEST_CODE_SUBSCRIBE = 520;
    private static final int REQUEST_CODE_DELETE_SUBSCRIBE = 525;

    private String mParam1;
    private String mParam2;
    private boolean isSubscribed = false;
    /**
     * Trailer video id set by initApiCallFetured before its request is sent. The featured card's
     * share menu item reads it.
     */
    private String featuredVidId = "";
    /**
     * Names the authorized call that last failed with 401: "INSERT" for subscribe, "DELETE" for
     * unsubscribe, and empty for the subscription check. It is set before the refresh request is
     * queued, and initApiGetNewToken reads it in its response to choose the retry.
     */
    private String callStatus = "";
    private Tokens tokens;

    private LinearLayout layoutSubscriptionHolder;
    private RecyclerView recyclerView;
    private CardView cardViewFeaturedVideo;
    private AppCompatButton btnMoreVideos;
    private ImageButton imgBtnMore, imgBtnSubscribe;
    private TextView txtTitle, txtSubscribers, txtFeaturedVideoTitle, txtFeaturedVideoViewCount;
    private ProportionalImageView imgFeaturedThumbnail;
    private NetworkImageView imgBanner;
    private LinearLayout layoutRoot;
    private CircularProgressView progressView;
    private ImageLoader mImageLoader;
    /**
     * Adapter over the listItems instance. The uploads response refills that list in place and
     * then notifies this adapter.
     */
    private PlayListItemAdapter adapter;

    private View mainView;

    /**
     * Created in onCreateView and handed to the adapter by reference, so it must be cleared and
     * refilled rather than replaced, or the adapter keeps showing the old list.
     */
    private List<Item> listItems;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so onButtonPressed does
     * nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why values
     * are passed through the arguments bundle in newInstance and not through constructor
     * parameters.
     */
    public FragmentHome() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments bundle, which the framework keeps across recreation.
     * onCreate copies them back into fields.
     */
    public static FragmentHome newInstance(String param1, String param2) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor, which
        // leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Runs on every view creation, so the detach and attach in reStart repeat the whole load: a
     * fresh list, new views and a new channel request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_fragment_home, container, false);

        // A new list for each view creation. initView hands this instance to the adapter, so it
        // must exist before initView runs.
        listItems = new ArrayList<>();
        listItems.clear();

        // Order matters: initApiCall's listeners use progressView, layoutRoot, the adapter and the
        // click targets that initView looks up.
        initView(mainView);
        initApiCall();

        return mainView;
    }

    /**
     * Forwards the uri to the host activity if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Any other context fails at attach time
        // with a RuntimeException that names it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached activity from receiving callbacks and from being
        // held by this fragment.
        mListener = null;
    }

    /*
     * *
     * Init all View
     * */
    private void initView(View view) {
        // The content stays hidden until the channel response arrives. The success listener in
        // initApiCall makes it visible, and the error listener leaves it hidden.
        layoutRoot = (LinearLayout) view.findViewById(R.id.layoutRoot);
        layoutRoot.setVisibility(View.GONE);
        // The spinner starts hidden here. initApiCall shows it and starts its animation right
        // after initView returns.
        progressView = (CircularProgressView) view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);

        // Image loader from the app's shared Volley singleton. The banner uses it, while the
        // adapter fetches its own loader from the same singleton.
        mImageLoader = CustomVolleyRequestQueue.getInstance(getContext()).getImageLoader();
        imgBanner = (NetworkImageView) view.findViewById(R.id.imgBanner);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtSubscribers = (TextView) view.findViewById(R.id.txtSubscribers);
        imgFeaturedThumbnail = (ProportionalImageView) view.findViewById(R.id.imgFeaturedThumbnail);
        txtFeaturedVideoTitle = (TextView) view.findViewById(R.id.txtFeaturedVideoTitle);
        txtFeaturedVideoViewCount = (TextView) view.findViewById(R.id.txtFeaturedVideoViewCount);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Turns off the list's own nested scrolling, so it moves with the surrounding layout
        // instead of scrolling separately.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter takes the listItems reference created in onCreateView. Later uploads are
        // shown by changing that same list.
        adapter = new PlayListItemAdapter(listItems);
        recyclerView.setAdapter(adapter);

        cardViewFeaturedVideo = (CardView) view.findViewById(R.id.cardViewFeaturedVideo);
        btnMoreVideos = (AppCompatButton) view.findViewById(R.id.btnMoreVideos);
        imgBtnMore = (ImageButton) view.findViewById(R.id.imgBtnMore);

        /*****  SUBSCRIBE  *****/
        layoutSubscriptionHolder = (LinearLayout) view.findViewById(R.id.layoutSubscriptionHolder);
        // Both subscription tap targets get listeners only once the channel response reaches
        // initAction. Until then, tapping them does nothing.
        imgBtnSubscribe = (ImageButton) view.findViewById(R.id.imgBtnSubscribe);

    }

    /*
    * *
    * Init all action
    * */
    private void initAction(final ChannelHome channelHome) {

        // Precondition: the channel response holds at least one item, because every field here is
        // read from items[0]. The default thumbnail is requested through the loader and also set
        // as the NetworkImageView's URL with the same loader.
        mImageLoader.get(channelHome.getItems().get(0).getSnippet().getThumbnails().getDefault().getUrl(), ImageLoader.getImageListener(imgBanner, -1, -1));
        imgBanner.setImageUrl(channelHome.getItems().get(0).getSnippet().getThumbnails().getDefault().getUrl(), mImageLoader);
        txtTitle.setText(channelHome.getItems().get(0).getSnippet().getTitle());
        // Appends a fixed label to the raw count, so a count of 1200 shows as "1200 subscribers".
        txtSubscribers.setText(channelHome.getItems().get(0).getStatistics().getSubscriberCount() + " subscribers");

        cardViewFeaturedVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // Plays the channel's unsubscribed trailer, the same id that initApiCallFetured
                // requests as the featured video.
                intent.putExtra("ID_VIDEO", channelHome.getItems().get(0).getBrandingSettings().getChannel().getUnsubscribedTrailer());
                startActivity(intent);
            }
        });

        btnMoreVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SinglePlaylistItemActivity.class);
                // Opens the uploads playlist, whose id comes from contentDetails.relatedPlaylists
                // in the channel response. The title is fixed as "Uploads".
                intent.putExtra("ID_PLAYLIST", channelHome.getItems().get(0).getContentDetails().getRelatedPlaylists().getUploads());
                intent.putExtra("TITLE_PLAYLIST", "Uploads");
                startActivity(intent);
            }
        });

        // Default handler for the not-subscribed state. With a saved token it subscribes at once;
        // otherwise it opens the OAuth screen, and onActivityResult continues with
        // REQUEST_CODE_SUBSCRIBE.
        imgBtnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(getSavedToken())) {
                    String token = getSavedToken();
                    initApiSubscribe(token);
                } else {
                    Intent intent = new Intent(getActivity(), OAuthActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                }
            }
        });

        // The whole holder layout gets the same handler as the button, so either tap target
        // subscribes.
        layoutSubscriptionHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(getSavedToken())) {
                    String token = getSavedToken();
                    initApiSubscribe(token);
                } else {
                    Intent intent = new Intent(getActivity(), OAuthActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                }
            }
        });
    }

    /*
    * *
    * Init Home page API Call
    * */
    private void initApiCall() {

        // Shows the spinner while the three chained requests run. Each of their listeners hides it
        // again.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
        // Requests the fixed channel id with four parts (brandingSettings, contentDetails, snippet
        // and statistics); %2C is a URL-encoded comma between part names. brandingSettings
        // supplies the trailer id, contentDetails the uploads playlist id, snippet the title and
        // thumbnail, and statistics the counts.
        String getChannelHomeUrl = UrlHelper.newUrl("channels") + "?part=brandingSettings%2CcontentDetails%2Csnippet%2Cstatistics&id=UCmRSTd4DSZExer2tPuYh3qA&key=YOUR_API_KEY";

        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getChannelHomeUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("*** RESPONSE ***", "is: " + response);
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        // The content layout becomes visible only on success.
                        layoutRoot.setVisibility(View.VISIBLE);
                        // The parsed channel is read from the shared ModelBase instance right
                        // after setResponse. The same ChannelHome object is then passed as an
                        // argument to each follow-up method.
                        ModelBase mb = ModelBase.getInstance().setResponse(response);
                        Log.e("VIEW_COUNT", "is: " + mb.getChannelHome().getItems().get(0).getStatistics().getViewCount());
                        // The featured and related calls need the trailer id and the uploads
                        // playlist id from this response, so they are chained here and not started
                        // in onCreateView. The subscription check comes after initAction, so that
                        // a subscribed user's unsubscribe handlers replace its subscribe handlers.
                        initAction(mb.getChannelHome());
                        initCheckSubscription();
                        initApiCallFetured(mb.getChannelHome());
                        initApiRelatedVideos(mb.getChannelHome());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        // Volley delivers the listeners on the main thread, so they can touch views directly.
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getContext()).getRequestQueue();
        rq.add(mrj);
    }

    /*
    * *
    * Init API for fetured video call
    * */
    private void initApiCallFetured(final ChannelHome channelHome) {

        // Saved in a field so that the share item in initActionFeatured's popup can read it later.
        featuredVidId = channelHome.getItems().get(0).getBrandingSettings().getChannel().getUnsubscribedTrailer();
        // Requests the trailer video with contentDetails, statistics and snippet, which supply the
        // thumbnail, title and view count used in initActionFeatured.
        String getFeaturedUrl = UrlHelper.newUrl("videos") + "?part=contentDetails%2Cstatistics%2Csnippet&id=" + channelHome.getItems().get(0).getBrandingSettings().getChannel().getUnsubscribedTrailer() + "&key=YOUR_API_KEY";

        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getFeaturedUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("*** RESPONSE ***", "is: " + response);
                        // All three responses hide the spinner. Hiding a view that is already
                        // hidden changes nothing, so the order in which they arrive does not
                        // matter.
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        // The video response goes through the same ChannelHome model, so items[0]
                        // here is the featured video, not the channel.
                        ModelBase mb = ModelBase.getInstance().setResponse(response);
                        initActionFeatured(mb.getChannelHome());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getContext()).getRequestQueue();
        rq.add(mrj);
    }

    /*
    * *
    * Init action for fetured video
    * */
    private void initActionFeatured(final ChannelHome channelHome) {

        // Loads the standard-size thumbnail through DownloadImageTask into the proportional image
        // view, not through the Volley loader used for the banner.
        new DownloadImageTask(imgFeaturedThumbnail).execute(channelHome.getItems().get(0).getSnippet().getThumbnails().getStandard().getUrl());
        txtFeaturedVideoTitle.setText(channelHome.getItems().get(0).getSnippet().getTitle());
        // Appends a fixed label to the raw count, so a count of 5400 shows as "5400 views".
        txtFeaturedVideoViewCount.setText(channelHome.getItems().get(0).getStatistics().getViewCount() + " views");

        // The more button gets its menu only after the video response arrives. Before that,
        // tapping it does nothing.
        imgBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the more button and built again on every tap from the
                // shared popup_menu_add menu.
                PopupMenu popup = new PopupMenu(getContext(), imgBtnMore);
                popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        int id = item.getItemId();

                        switch (id) {
                            case R.id.menuAddNew:
                                ShowPlaylistDialog spd = new ShowPlaylistDialog(getContext());
                                // Passes the featured video item with true as the second argument.
                                // The uploads rows call the same dialog method with false.
                                spd.initDialogNewPlaylist(channelHome.getItems().get(0), true);
                                break;
                            case R.id.menuAddExisting:
                                // Adding to an existing playlist needs at least one saved playlist
                                // name. Otherwise a toast asks the user to create one first.
                                if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                    ShowPlaylistDialog spd2 = new ShowPlaylistDialog(getContext());
                                    spd2.initDialogExistingPlaylist(channelHome.getItems().get(0), true);
                                } else {
                                    Toast.makeText(getContext(), "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.menuShareVideo:
                                // Shares by the trailer id kept in featuredVidId.
                                ApplicationSingleton.getInstance().shareYoutubeVideos(getContext(), featuredVidId);
                                break;
                        }
                        // Returning true marks the click as handled, including ids that no case
                        // matches.
                        return true;
                    }
                });

                popup.show();
            }
        });

    }

    /*
    * *
    * Init API for init related videos
    * */
    private void initApiRelatedVideos(final ChannelHome channelHome) {

        // maxResults=10 limits the list to the first ten entries of the uploads playlist, whose id
        // comes from the channel response.
        String getRelatedUrl = UrlHelper.newUrl("playlistItems") + "?part=contentDetails%2Csnippet&maxResults=10&playlistId=" + channelHome.getItems().get(0).getContentDetails().getRelatedPlaylists().getUploads() + "&key=YOUR_API_KEY";
        Log.e("URL", "is: " + getRelatedUrl);
        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getRelatedUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("*** RESPONSE ***", "is: " + response);
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }

                        ModelBase mb = ModelBase.getInstance().setResponse(response);
                        // Clearing and refilling the list the adapter already holds is what makes
                        // the new rows visible. notifyDataSetChanged then rebinds every row.
                        listItems.clear();
                        listItems.addAll(mb.getChannelHome().getItems());
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getContext()).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Receives the OAuth screen's result. When data is null, neither branch does anything, and the
     * subscribe or delete the user asked for is not sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SUBSCRIBE) {
            if (data != null) {
                // Reads the serialized Tokens object that the OAuth activity returns under this
                // extra key.
                Tokens tokens = (Tokens) data.getSerializableExtra("com.blundell.youtubesignin.ui.OAuthActivity.EXTRA_TOKENS");

                // Stores both tokens in a ClassToken row inside a Realm transaction. The refresh
                // token is what the 401 handlers later pass to initApiGetNewToken.
                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();
                ClassToken classToken = realm.createObject(ClassToken.class);
                classToken.setAccessToken(tokens.getAccessToken());
                classToken.setRefreshToken(tokens.getRefreshToken());
                realm.commitTransaction();

                // Continues the subscribe with the fresh access token passed in directly, instead
                // of reading it back through getSavedToken.
                initApiSubscribe(tokens.getAccessToken());
            }
        } else if (requestCode == REQUEST_CODE_DELETE_SUBSCRIBE) {
            if (data != null) {
                Tokens tokens = (Tokens) data.getSerializableExtra("com.blundell.youtubesignin.ui.OAuthActivity.EXTRA_TOKENS");

                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();
                ClassToken classToken = realm.createObject(ClassToken.class);
                classToken.setAccessToken(tokens.getAccessToken());
                classToken.setRefreshToken(tokens.getRefreshToken());
                realm.commitTransaction();

                // Same token storage as the subscribe branch, then the pending unsubscribe runs
                // with the new access token.
                initApiDeleteSubscription(tokens.getAccessToken());
            }
        }
    }

    /**
     * POSTs a subscription for the fixed channel with accessToken as the Bearer token. On success
     * it saves the returned subscription id and token, colors the button and rebinds both tap
     * targets to the unsubscribe popup. On a 401 it sets callStatus to INSERT and refreshes the
     * token, and the refresh response calls this method again.
     */
    private void initApiSubscribe(final String accessToken) {
        // The part list controls which sections the insert response returns.
        String url = UrlHelper.newUrl("subscriptions") + "?part=contentDetails%2CsubscriberSnippet%2Csnippet";
        // The request body names the channel to subscribe to under snippet.resourceId.channelId.
        // It is the same channel id used by the channel and check requests.
        String bodyJson = "{\"snippet\": {\"resourceId\": {\"channelId\": \"UCmRSTd4DSZExer2tPuYh3qA\"}}}";
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE ***", "is: " + response.toString());

                // The top-level id of the insert response is the new subscription's id. It is
                // saved as the SubscriberId that initApiDeleteSubscription later sends as ?id=.
                ModelBase mb = ModelBase.getInstance().setResponse(response);

                Log.e("ID", mb.getChannelHome().getId());

                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();
                // Both objects are created and filled inside one transaction, so they are
                // committed together.
                SubscriberId subscriberId = realm.createObject(SubscriberId.class);
                subscriberId.setId(mb.getChannelHome().getId());
                ClassToken classToken = realm.createObject(ClassToken.class);
                classToken.setAccessToken(accessToken);
                realm.commitTransaction();

                // colorYoutube marks the subscribed state. The unsubscribe path sets colorBlack to
                // mark the opposite.
                imgBtnSubscribe.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorYoutube));

                // After subscribing, both tap targets switch to the confirmation popup that leads
                // to an unsubscribe.
                imgBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribePopup();
                    }
                });

                layoutSubscriptionHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribePopup();
                    }
                });

                Toast.makeText(getActivity(), "Successfully subscribed to this channel!", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
                NetworkResponse networkResponse = volleyError.networkResponse;
                // networkResponse is null for failures without an HTTP reply, such as a timeout or
                // no connection. Only a 401 status starts a token refresh, and other errors are
                // just logged.
                if (networkResponse != null && networkResponse.statusCode == 401) {

                    // Http Status Code: 401, the access token has expired
                    Realm realm = ApplicationSingleton.getInstance().getRealm();
                    realm.beginTransaction();
                    // Reads the refresh token from the first stored ClassToken row.
                    ClassToken classToken = realm.where(ClassToken.class).findFirst();

                    // Set before the refresh request is queued, because its response, which
                    // arrives later, reads this field to pick the retry.
                    callStatus = "INSERT";
                    initApiGetNewToken(classToken.getRefreshToken());

                    realm.commitTransaction();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }
        };

        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        rq.add(jor);
    }

    /**
     * Asks the user to confirm an unsubscribe. The positive button is labelled No and only
     * dismisses; the negative button is labelled Yes and starts initDelete. Tapping outside the
     * dialog dismisses it, the same as No.
     */
    private void showSubscribePopup() {
        final MaterialDialog md = new MaterialDialog(getContext())
                .setTitle("Subscription")
                .setCanceledOnTouchOutside(true)
                .setMessage("You are already subscribed. Do you want to get unsubscribed from this channel?");
        md.setPositiveButton("No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.dismiss();
            }
        });
        md.setNegativeButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.dismiss();
                initDelete();
            }
        });

        md.show();
    }

    /**
     * Makes the same token-or-login choice as subscribing. The OAuth result returns under
     * REQUEST_CODE_DELETE_SUBSCRIBE, so onActivityResult calls initApiDeleteSubscription instead
     * of initApiSubscribe.
     */
    private void initDelete() {
        if (!TextUtils.isEmpty(getSavedToken())) {
            String token = getSavedToken();
            initApiDeleteSubscription(token);
        } else {
            Intent intent = new Intent(getActivity(), OAuthActivity.class);
            startActivityForResult(intent, REQUEST_CODE_DELETE_SUBSCRIBE);
        }
    }

    /**
     * Sends a DELETE for the stored subscription id with accessToken as the Bearer token, and
     * expects a SubscriberId row to be saved already. Success is handled in parseNetworkResponse
     * on status 200 or 204. A 401 sets callStatus to DELETE and refreshes the token, and the
     * refresh response calls this method again.
     */
    private void initApiDeleteSubscription(final String accessToken) {
        Realm realm = ApplicationSingleton.getInstance().getRealm();
        realm.beginTransaction();
        // The subscription id read here was saved by initApiSubscribe or initCheckSubscription.
        final SubscriberId subscriberId = realm.where(SubscriberId.class).findFirst();
        if (subscriberId != null) {
            Log.e("SAVED_ID", "is: " + subscriberId.getId());
        }
        realm.commitTransaction();

        // The subscription is identified only by its id in the query string.
        String deleteSubscriptionUrl = UrlHelper.newUrl("subscriptions") + "?id=" + subscriberId.getId();
        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.DELETE, null, deleteSubscriptionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Here Success is called
                        Log.e("*** RESPONSE ***", "is: " + response);

                        // This listener runs only when the reply body parses as JSON. It resets
                        // the same unsubscribed look that parseNetworkResponse already sets.
                        imgBtnSubscribe.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));

                        imgBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(getSavedToken())) {
                                    String token = getSavedToken();
                                    initApiSubscribe(token);
                                } else {
                                    Intent intent = new Intent(getActivity(), OAuthActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                                }
                            }
                        });

                        layoutSubscriptionHolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(getSavedToken())) {
                                    String token = getSavedToken();
                                    initApiSubscribe(token);
                                } else {
                                    Intent intent = new Intent(getActivity(), OAuthActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.statusCode == 401) {

                    // Http Status Code: 401, the access token has expired
                    Realm realm = ApplicationSingleton.getInstance().getRealm();
                    realm.beginTransaction();
                    ClassToken classToken = realm.where(ClassToken.class).findFirst();

                    callStatus = "DELETE";
                    initApiGetNewToken(classToken.getRefreshToken());

                    realm.commitTransaction();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // The status is checked before the body is parsed, so success does not depend on
                // the body's content.
                int mStatusCode = response.statusCode;
                Response<JSONObject> result;
                // A successful delete may come back with an empty body, so update the UI here
                if (mStatusCode == 204 || mStatusCode == 200) {
                    // parseNetworkResponse runs on a Volley worker thread, so the view changes,
                    // toasts and Realm delete are posted to the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgBtnSubscribe.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBlack));

                            imgBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(getSavedToken())) {
                                        String token = getSavedToken();
                                        initApiSubscribe(token);
                                    } else {
                                        Intent intent = new Intent(getActivity(), OAuthActivity.class);
                                        startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                                    }
                                }
                            });

                            layoutSubscriptionHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(getSavedToken())) {
                                        String token = getSavedToken();
                                        initApiSubscribe(token);
                                    } else {
                                        Intent intent = new Intent(getActivity(), OAuthActivity.class);
                                        startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
                                    }
                                }
                            });

                            Toast.makeText(getActivity(), "Successfully unsubscribed from this channel!", Toast.LENGTH_SHORT).show();
                            // Deletes the saved subscription id and then reloads the whole screen.
                            onFinishUnsubscribe();
                        }
                    });
                }
                try {
                    // new JSONObject of an empty string throws JSONException, so a 204 with no
                    // body becomes a ParseError. That error goes to the error listener, whose 401
                    // check does not match it.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
        // Queued like the other requests on the shared Volley queue.
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getContext()).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Removes the first SubscriberId row inside a transaction, as Realm requires for deletes, and
     * then reloads the screen through reStart.
     */
    private void onFinishUnsubscribe() {
        Realm realm = ApplicationSingleton.getInstance().getRealm();
        realm.beginTransaction();
        SubscriberId subscriberId = realm.where(SubscriberId.class).findFirst();
        subscriberId.deleteFromRealm();
        realm.commitTransaction();

        reStart();
    }

    /*
    * Restart fragment
    * */
    private void reStart() {

        // Posting through the view's queue runs the toast on the main thread, after the current
        // message finishes.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Successfully done, refreshing...", Toast.LENGTH_SHORT).show();
            }
        });

        // After 500 ms, the same fragment is detached and attached in one transaction. This
        // destroys and rebuilds its view, so onCreateView runs again and all requests restart.
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(FragmentHome.this);
                ft.attach(FragmentHome.this);
                ft.commit();
            }
        }, 500);
    }

    /**
     * Returns the first ClassToken row's access token, or "" when no row exists. Callers test the
     * result with TextUtils.isEmpty, which also treats a null token as empty, to choose between
     * calling the API and opening OAuth.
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
     * Lists the user's own subscriptions (mine=true) filtered to the fixed channel. A non-empty
     * list means the user is subscribed: the first item's id is saved, the button is colored and
     * both tap targets open the unsubscribe popup. An empty list leaves the subscribe handlers
     * from initAction in place. A 401 clears callStatus and refreshes the token, and the refresh
     * response runs this check again.
     */
    private void initCheckSubscription() {
        String url = UrlHelper.newUrl("subscriptions") + "?part=contentDetails%2Csnippet%2CsubscriberSnippet&forChannelId=UCmRSTd4DSZExer2tPuYh3qA&mine=true&key=YOUR_API_KEY";

        JsonObjectRequest mrj = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("***RESPONSE c s***", "is: " + response);
                ModelBase mb = ModelBase.getInstance().setResponse(response);

                // A missing or empty items list counts as not subscribed, and nothing changes.
                if (mb.getChannelHome().getItems() != null && mb.getChannelHome().getItems().size() > 0) {
                    // The subscription's id is stored for an unsubscribe, also when the
                    // subscription was made elsewhere.
                    Realm realm = ApplicationSingleton.getInstance().getRealm();
                    realm.beginTransaction();
                    // Reuses the existing row or creates one, so repeated checks update a single
                    // SubscriberId row instead of adding more.
                    SubscriberId subscriberId = realm.where(SubscriberId.class).findFirst();
                    if (subscriberId == null) {
                        subscriberId = realm.createObject(SubscriberId.class);
                    }
                    subscriberId.setId(mb.getChannelHome().getItems().get(0).getId());
                    realm.commitTransaction();

                    imgBtnSubscribe.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorYoutube));

                    imgBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSubscribePopup();
                        }
                    });

                    layoutSubscriptionHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSubscribePopup();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.statusCode == 401) {

                    // Http Status Code: 401, the access token has expired
                    Realm realm = ApplicationSingleton.getInstance().getRealm();
                    realm.beginTransaction();
                    ClassToken classToken = realm.where(ClassToken.class).findFirst();

                    // An empty callStatus tells the refresh response to repeat this check rather
                    // than a subscribe or delete.
                    callStatus = "";
                    initApiGetNewToken(classToken.getRefreshToken());

                    realm.commitTransaction();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();
                ClassToken classToken = realm.where(ClassToken.class).findFirst();
                realm.commitTransaction();

                params.put("Authorization", "Bearer " + classToken.getAccessToken());
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                Response<JSONObject> result;
                try {
                    // Decodes the body with the charset named in the response headers, or Volley's
                    // default when none is given, then parses it as JSON.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };

        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        rq.add(mrj);
    }

    /**
     * Exchanges the stored refresh token for a new access token at Google's OAuth token endpoint
     * and writes it over the first ClassToken row. It then repeats the call that callStatus names.
     * If the refresh itself fails, the error is only logged and the original call is not repeated.
     */
    private void initApiGetNewToken(final String refreshToken) {
        String tokenUrl = UrlHelper.server("https://accounts.google.com") + "/o/oauth2/token";

        // The null JSON body does not matter, because getBody below is overridden to send form
        // fields.
        JsonObjectRequest mrj = new JsonObjectRequest(Request.Method.POST, tokenUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Realm realm = ApplicationSingleton.getInstance().getRealm();
                realm.beginTransaction();

                JsonParser jsonParser = new JsonParser();
                // Re-parses the response with Gson just to read the access_token field.
                JsonObject jo = (JsonObject) jsonParser.parse(response.toString());

                ClassToken classToken = realm.where(ClassToken.class).findFirst();
                // Only the access token is replaced. The refresh token in the same row stays for
                // later refreshes.
                classToken.setAccessToken(jo.get("access_token").getAsString());

                realm.commitTransaction();

                // Retry the call that failed with the refreshed token
                if (!TextUtils.isEmpty(callStatus)) {
                    if (callStatus.equals("INSERT")) {
                        // The new token is passed in explicitly, because initApiSubscribe and
                        // initApiDeleteSubscription put their argument into the Authorization
                        // header.
                        initApiSubscribe(classToken.getAccessToken());
                    } else if (callStatus.equals("DELETE")) {
                        initApiDeleteSubscription(classToken.getAccessToken());
                    }
                } else {
                    initCheckSubscription();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ApplicationSingleton.getInstance().printVolleyError(volleyError);
            }
        }) {

            @Override
            public byte[] getBody() {
                // Form-encoded refresh-token grant: client id, the stored refresh token and
                // grant_type=refresh_token.
                String val = "client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&refresh_token=" + refreshToken + "&grant_type=refresh_token";
                return val.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as URL-encoded form fields, which matches what getBody
                // produces.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                Response<JSONObject> result;
                try {
                    // Same body decoding as the other requests. A reply that is not JSON becomes a
                    // ParseError, and the error listener only logs it.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        rq.add(mrj);
    }

    /*
    Recyclerview adapter for displaying the channel's uploaded videos
     */
    public class PlayListItemAdapter extends RecyclerView.Adapter<PlayListItemAdapter.MyViewHolder> {

        /**
         * The same list object as the fragment's listItems, so changes made by the uploads
         * response show up here after notifyDataSetChanged.
         */
        private List<Item> dataSet;
        /**
         * The adapter's own reference to the shared Volley image loader, used for row thumbnails.
         */
        private ImageLoader mImageLoader;

        /**
         * Looks up a row's views once, so binding does not call findViewById again when the row is
         * recycled.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            NetworkImageView imgThumbnail;
            TextView txtVideoTitle, txtChannelTitle, txtPublishedDate;
            ImageButton imgBtnMore;
            CardView cardView;

            public MyViewHolder(View itemView) {
                super(itemView);
                imgThumbnail = (NetworkImageView) itemView.findViewById(R.id.imgThumbnail);
                txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
                txtChannelTitle = (TextView) itemView.findViewById(R.id.txtChannelTitle);
                txtPublishedDate = (TextView) itemView.findViewById(R.id.txtPublishedDate);
                imgBtnMore = (ImageButton) itemView.findViewById(R.id.imgBtnMore);
                cardView = (CardView) itemView.findViewById(R.id.cardView);
            }
        }

        /**
         * Calls getActivity while being constructed, so the adapter has to be created while the
         * fragment is attached, as initView does during onCreateView.
         */
        public PlayListItemAdapter(List<Item> data) {
            this.dataSet = data;
            mImageLoader = CustomVolleyRequestQueue.getInstance(getActivity()).getImageLoader();
        }

        @Override
        public PlayListItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_home_playlist, parent, false);

            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(PlayListItemAdapter.MyViewHolder holder, final int listPosition) {

            NetworkImageView imgThumbnail = holder.imgThumbnail;
            TextView txtVideoTitle = holder.txtVideoTitle;
            TextView txtChannelTitle = holder.txtChannelTitle;
            TextView txtPublishedDate = holder.txtPublishedDate;
            final ImageButton imgBtnMore = holder.imgBtnMore;
            CardView cardView = holder.cardView;

            // Rows without thumbnails show no image, text or date and have no card click, also in
            // a recycled holder, but the more button below is still bound.
            if (dataSet.get(listPosition).getSnippet().getThumbnails() != null) {
                // Rows use the high-resolution thumbnail. The featured card uses the standard size
                // and the banner the default size.
                mImageLoader.get(dataSet.get(listPosition).getSnippet().getThumbnails().getHigh().getUrl(), ImageLoader.getImageListener(imgThumbnail, -1, -1));
                imgThumbnail.setImageUrl(dataSet.get(listPosition).getSnippet().getThumbnails().getHigh().getUrl(), mImageLoader);
                txtVideoTitle.setText(dataSet.get(listPosition).getSnippet().getTitle());
                txtChannelTitle.setText(dataSet.get(listPosition).getSnippet().getChannelTitle());

                // Parses publishedAt up to the seconds. DateFormat.parse(String) reads from the
                // start and ignores any trailing text, such as a fraction or zone suffix. Both
                // formats use the device time zone, so the text before the T comes out unchanged
                // as the shown date.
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

                // Opens the player with the playlist item's resourceId.videoId, not the playlist
                // item's own id.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("ID_VIDEO", dataSet.get(listPosition).getSnippet().getResourceId().getVideoId());
                        startActivity(intent);
                    }
                });
            } else {
                imgThumbnail.setImageUrl(null, mImageLoader);
                txtVideoTitle.setText("");
                txtChannelTitle.setText("");
                txtPublishedDate.setText("");
                cardView.setOnClickListener(null);
            }

            // Bound for every row, including rows without thumbnails, so add and share stay
            // available on them.
            imgBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(getContext(), imgBtnMore);
                    popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            int id = item.getItemId();

                            switch (id) {
                                case R.id.menuAddNew:
                                    ShowPlaylistDialog spd = new ShowPlaylistDialog(getContext());
                                    // Passes this row's playlist item with false as the second
                                    // argument. The featured card passes true.
                                    spd.initDialogNewPlaylist(dataSet.get(listPosition), false);
                                    break;
                                case R.id.menuAddExisting:
                                    // Same rule as the featured card: adding to an existing
                                    // playlist needs at least one saved playlist name.
                                    if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                        ShowPlaylistDialog spd2 = new ShowPlaylistDialog(getContext());
                                        spd2.initDialogExistingPlaylist(dataSet.get(listPosition), false);
                                    } else {
                                        Toast.makeText(getContext(), "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case R.id.menuShareVideo:
                                    // Shares the row's video by its resourceId.videoId.
                                    ApplicationSingleton.getInstance().shareYoutubeVideos(getContext(), dataSet.get(listPosition).getSnippet().getResourceId().getVideoId());
                                    break;
                            }
                            return true;
                        }
                    });

                    popup.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // The current size of the shared list, which is 0 until the uploads response fills it.
            return dataSet.size();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri that onButtonPressed forwards.
         */
        void onFragmentInteraction(Uri uri);
    }

}
