/*
 * Shows the videos of one playlist, fetched fifteen at a time from the playlistItems endpoint
 * through a shared Volley queue. Each page is appended to a list that the activity and the inner
 * adapter share. The playlist id and title come from intent extras. onCreate builds the views
 * first and then sends the first request. Only a successful response installs the pull-to-refresh
 * listener that asks for later pages, using the next-page token the previous response stored.
 * Tapping a row plays that one video, Play All hands the whole loaded list to the player as JSON,
 * and each row's menu can add the video to a local playlist or share it.
 */
package bd.com.invento.sangeeta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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

import bd.com.invento.sangeeta.app.ApplicationSingleton;
import bd.com.invento.sangeeta.models.ModelBase;
import bd.com.invento.sangeeta.models.channelhome.Item;
import bd.com.invento.sangeeta.networks.CustomVolleyRequestQueue;
import bd.com.invento.sangeeta.networks.MultipartRequestJsonObject;
import bd.com.invento.sangeeta.utils.ShowPlaylistDialog;
import bd.com.invento.sangeeta.utils.UrlHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SinglePlaylistItemActivity extends AppCompatActivity {

    private LinearLayout layoutRoot;
    private CircularProgressView progressView;
    private TextView txtMessage;
    private RecyclerView recyclerView;
    private SinglePlaylistItemAdapter adapter;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * The adapter holds this same list, and Play All serializes it. Pages are only ever appended,
     * so after two full pages it holds 30 items.
     */
    private List<Item> listItems;
    /**
     * An empty value means the first page. After each response it holds the token for the next
     * page, and an empty or null token makes refresh stop asking for more.
     */
    private String pageToken = "";
    private String playListId = "", title = "";
    private AppCompatButton btnPlayAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_playlist_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This fallback title survives only when the intent has no extras at all; with extras,
        // both values are overwritten by whatever those keys hold.
        title = "Play List Videos";

        if (getIntent().getExtras() != null) {
            playListId = getIntent().getExtras().getString("ID_PLAYLIST");
            title = getIntent().getExtras().getString("TITLE_PLAYLIST");
        }
        setTitle(title);

        // The list must exist before initView, because the adapter keeps this exact reference
        // rather than a copy.
        listItems = new ArrayList<>();
        listItems.clear();

        // Order matters: the request callbacks and the spinner toggle touch views that initView
        // looks up.
        initView();
        initApiCall();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Root, spinner and message all start hidden. The root becomes visible only in a successful
     * response, so a failed first load leaves the content hidden.
     */
    private void initView() {
        layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
        layoutRoot.setVisibility(View.GONE);

        progressView = (CircularProgressView) findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SinglePlaylistItemAdapter(listItems);
        recyclerView.setAdapter(adapter);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        btnPlayAll = (AppCompatButton) findViewById(R.id.btnPlayAll);
        // Play All sends only the pages loaded so far, starting at index 0, together with the
        // playlist id; rows from later pages are not included.
        btnPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SinglePlaylistItemActivity.this, PlayerActivity.class);
                Gson gson = new Gson();
                String val = gson.toJson(listItems);
                intent.putExtra("KEY_VAL_ITEM_IST", val);
                intent.putExtra("KEY_VIDEO_POSITION", 0);
                intent.putExtra("PLAY_LIST_ID", playListId);
                startActivity(intent);
            }
        });
    }

    /**
     * The circular spinner shows only for the first page, when the token is empty. Later pages are
     * started by a swipe, whose own indicator already shows progress.
     */
    private void initApiCall() {
        if (TextUtils.isEmpty(pageToken) && progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }

        // This turns a null token from a previous response into an empty string, so the URL gets
        // "pageToken=" rather than the text "null".
        if (TextUtils.isEmpty(pageToken)) {
            pageToken = "";
        }

        // The page size is fixed by maxResults=15. With an empty token the query ends in
        // "&pageToken=&key=…", which asks for the first page.
        String getPlaylistItemsUrl = UrlHelper.newUrl("playlistItems") + "?part=contentDetails%2Csnippet&playlistId=" + playListId + "&maxResults=15&pageToken=" + pageToken + "&key=YOUR_API_KEY";
        MultipartRequestJsonObject mrj = new MultipartRequestJsonObject(Request.Method.GET, null, getPlaylistItemsUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("*** RESPONSE ***", "is: " + response);

                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }

                stopLoader();
                layoutRoot.setVisibility(View.VISIBLE);

                // The next-page token is read from the parsed model. When the last page carries no
                // token, this leaves it empty or null, and the refresh handler below then only
                // stops its indicator.
                ModelBase mb = ModelBase.getInstance().setResponse(response);
                pageToken = mb.getChannelHome().getNextPageToken();

                // The new page is appended to the existing items, so the empty-list message shows
                // only if no page loaded so far held any item.
                listItems.addAll(mb.getChannelHome().getItems());

                if (listItems.size() > 0) {
                    txtMessage.setVisibility(View.GONE);
                } else {
                    txtMessage.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
                // The listener is set again after every success; the setter replaces the previous
                // one, so only one stays registered. It is first installed here, which means swipe
                // paging starts only after one page has loaded.
                initAction();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }

                stopLoader();
            }
        });
        RequestQueue rq = CustomVolleyRequestQueue.getInstance(this).getRequestQueue();
        rq.add(mrj);
    }

    private void initAction() {
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.e("MainActivity", "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

                // Both branches end the refresh, since the swipe itself started the indicator; an
                // empty token means no further page exists.
                if (!TextUtils.isEmpty(pageToken)) {
                    initApiCall();
                } else {
                    stopLoader();
                }
            }
        });
    }

    /**
     * The refresh indicator clears 500 ms after the call. new Handler() binds to the calling
     * thread's looper, and both callers run on the main thread. Volley delivers responses there by
     * default, and refresh callbacks come from the UI.
     */
    private void stopLoader() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SinglePlaylistItemActivity.this != null) {
                    SinglePlaylistItemActivity.this.runOnUiThread(new Runnable() {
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
     * The adapter renders the activity's shared list directly, so appending to listItems and then
     * calling notifyDataSetChanged is enough to show a new page.
     */
    public class SinglePlaylistItemAdapter extends RecyclerView.Adapter<SinglePlaylistItemAdapter.MyViewHolder> {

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

        private List<Item> dataSet;
        private ImageLoader mImageLoader;

        public SinglePlaylistItemAdapter(List<Item> data) {
            this.dataSet = data;
            // The loader comes from the shared queue singleton, so thumbnails go through its
            // loader and cache.
            mImageLoader = CustomVolleyRequestQueue.getInstance(SinglePlaylistItemActivity.this).getImageLoader();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_home_playlist, parent, false);

            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int listPosition) {

            NetworkImageView imgThumbnail = holder.imgThumbnail;
            TextView txtVideoTitle = holder.txtVideoTitle;
            TextView txtChannelTitle = holder.txtChannelTitle;
            TextView txtPublishedDate = holder.txtPublishedDate;
            final ImageButton imgBtnMore = holder.imgBtnMore;
            CardView cardView = holder.cardView;

            // Rows without thumbnails, such as a deleted video, are shown empty with nothing to
            // tap, also in a holder that another row used before
            if (dataSet.get(listPosition).getSnippet().getThumbnails() != null) {
                // The high-resolution thumbnail URL is requested through the loader and then bound
                // to the NetworkImageView. The NetworkImageView binding is what ties the image to
                // this holder when it is reused.
                mImageLoader.get(dataSet.get(listPosition).getSnippet().getThumbnails().getHigh().getUrl(), ImageLoader.getImageListener(imgThumbnail, -1, -1));
                imgThumbnail.setImageUrl(dataSet.get(listPosition).getSnippet().getThumbnails().getHigh().getUrl(), mImageLoader);

                txtVideoTitle.setText(dataSet.get(listPosition).getSnippet().getTitle());
                txtChannelTitle.setText(dataSet.get(listPosition).getSnippet().getChannelTitle());

                // The publishedAt text is parsed from its start, and anything after the seconds,
                // such as a fraction or a zone letter, is ignored. Output keeps only the
                // year-month-day part. Both formats use the default time zone, so the day is not
                // shifted between parsing and formatting.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");

                Date d = null;
                try {
                    d = sdf.parse(dataSet.get(listPosition).getSnippet().getPublishedAt());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // If parsing fails, the date field is left blank instead of the bind being
                // aborted.
                String formattedTime = d != null ? output.format(d) : "";

                txtPublishedDate.setText(formattedTime);

                imgBtnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(SinglePlaylistItemActivity.this, imgBtnMore);
                        popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menuAddNew:
                                        ShowPlaylistDialog spd = new ShowPlaylistDialog(SinglePlaylistItemActivity.this);
                                        spd.initDialogNewPlaylist(dataSet.get(listPosition), false);
                                        break;
                                    case R.id.menuAddExisting:

                                        // "Add to existing" opens the dialog only when at least
                                        // one playlist name is known; otherwise a toast asks the
                                        // user to create a playlist first.
                                        if (ApplicationSingleton.getInstance().getAllPlayListsName().size() > 0) {
                                            ShowPlaylistDialog spd2 = new ShowPlaylistDialog(SinglePlaylistItemActivity.this);
                                            spd2.initDialogExistingPlaylist(dataSet.get(listPosition), false);
                                        } else {
                                            Toast.makeText(SinglePlaylistItemActivity.this, "No playlist found, please create a playlist first.", Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                    case R.id.menuShareVideo:
                                        // The share uses the video id from the snippet's resource
                                        // id, the same id a row tap sends to the player.
                                        ApplicationSingleton.getInstance().shareYoutubeVideos(SinglePlaylistItemActivity.this, dataSet.get(listPosition).getSnippet().getResourceId().getVideoId());
                                        break;
                                }
                                // Returning true marks any menu click as handled, including ids
                                // not listed in the switch.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SinglePlaylistItemActivity.this, PlayerActivity.class);
                        // A row tap passes only this video's id, unlike Play All, which passes the
                        // list and the playlist id.
                        intent.putExtra("ID_VIDEO", dataSet.get(listPosition).getSnippet().getResourceId().getVideoId());
                        startActivity(intent);
                    }
                });
            } else {
                // A null URL makes the NetworkImageView drop the image bound by an earlier row, so
                // a reused holder shows no stale thumbnail.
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
            // The count tracks the shared list, so it grows by up to 15 with each page appended.
            return dataSet.size();
        }

    }
}
