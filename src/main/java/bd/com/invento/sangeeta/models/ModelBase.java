package bd.com.invento.sangeeta.models;

import bd.com.invento.sangeeta.models.channelhome.ChannelHome;
import bd.com.invento.sangeeta.models.videos.VideoHome;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Holds the last API reply parsed by Gson: setResponse for the channels, videos, playlistItems,
 * subscriptions and getRating replies, setResponseVideos for the search reply.
 */
public class ModelBase {

    private static ModelBase instance;

    private ChannelHome channelHome;
    private VideoHome videoHome;

    public static ModelBase getInstance() {
        if (instance == null) {
            instance = new ModelBase();
        }
        return instance;
    }

    public ModelBase setResponse(JSONObject response) {
        channelHome = new Gson().fromJson(response.toString(), ChannelHome.class);
        return this;
    }

    public ModelBase setResponseVideos(JSONObject response) {
        videoHome = new Gson().fromJson(response.toString(), VideoHome.class);
        return this;
    }

    public ChannelHome getChannelHome() {
        return channelHome;
    }

    public VideoHome getVideoHome() {
        return videoHome;
    }
}
