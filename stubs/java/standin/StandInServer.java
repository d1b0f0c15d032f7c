/*
 * Stand-in for the two Google servers the app talks to, which can't be had here: the YouTube Data
 * API v3 and the OAuth sign-in server. One HTTP server on 127.0.0.1 answers from the data file
 * stubs/channel.json (one channel, its videos and playlists) and from what was posted:
 * channels, videos, playlistItems and search (maxResults and pageToken paging), subscriptions
 * GET/POST/DELETE, videos/rate and videos/getRating (kept per signed-in user), the consent page
 * (redirects with a fresh code) and the token endpoints (tokens for a code it gave out, and a new
 * access token for a refresh token it gave out). Account calls need a bearer token it issued and
 * a test did not expire, else 401. Thumbnails point at it as well. A playlist entry that names no
 * video of the file is a deleted video: titled so, with no thumbnails.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the data file once in the constructor and serves on a port the system picks. Every request
 * goes through the synchronized handle, which routes on path and method. Because of that lock, the
 * code, token, subscription and rating maps and the serial counter are changed by one request at a
 * time, with expire() in between. The counter numbers codes, tokens and subscription ids. The user
 * is set on the consent page, by login_hint or else "me", and carried by the code into the access
 * and refresh tokens. Each account call finds its user from the bearer token, and that user's maps
 * start empty on first use.
 */
public class StandInServer {

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject channel;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final JsonObject playlists;
    /** Codes given out by the consent page and not yet exchanged, with their user. */
    private final Map<String, String> codes = new HashMap<>();
    /** Access tokens issued and not expired, and refresh tokens issued, with their user. */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Per user: subscription id to channel id, and video id to rating. */
    private final Map<String, Map<String, String>> subscriptions = new HashMap<>();
    private final Map<String, Map<String, String>> ratings = new HashMap<>();
    private int serial;

    public StandInServer(File dataFile) throws IOException {
        dataDir = dataFile.getParentFile();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        channel = data.getAsJsonObject("channel");
        for (JsonElement video : data.getAsJsonArray("videos")) {
            videos.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
        }
        playlists = data.getAsJsonObject("playlists");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app's youtube.server setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Expires an access token that this server issued, as an hour does: calls with it get 401. */
    public synchronized void expire(String accessToken) {
        accessTokens.remove(accessToken);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/thumb/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "thumb.png").toPath()));
            } else if (path.equals("/o/oauth2/auth")) {
                String code = "code" + (++serial);
                codes.put(code, query.containsKey("login_hint") ? query.get("login_hint") : "me");
                // The real consent endpoint returns any state parameter on the redirect, as OAuth
                // 2.0 requires. This one drops it and appends only the code.
                exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code);
                send(exchange, 302, "text/plain", new byte[0]);
            } else if ((path.equals("/oauth2/v4/token") || path.equals("/o/oauth2/token")) && method.equals("POST")) {
                token(exchange, form(body));
            } else if (path.equals("/youtube/v3/channels")) {
                JsonArray items = new JsonArray();
                if (channel.get("id").getAsString().equals(query.get("id"))) {
                    items.add(channelResource());
                }
                json(exchange, 200, list("youtube#channelListResponse", items));
            } else if (path.equals("/youtube/v3/videos")) {
                JsonArray items = new JsonArray();
                for (String id : ids(query)) {
                    if (videos.containsKey(id)) {
                        items.add(videoResource(id));
                    }
                }
                json(exchange, 200, list("youtube#videoListResponse", items));
            } else if (path.equals("/youtube/v3/playlistItems")) {
                String playlistId = query.get("playlistId");
                if (playlistId == null || !playlists.has(playlistId)) {
                    error(exchange, 404, "playlistNotFound");
                    return;
                }
                List<JsonObject> items = new ArrayList<>();
                JsonArray ids = playlists.getAsJsonArray(playlistId);
                for (int i = 0; i < ids.size(); i++) {
                    items.add(playlistItemResource(playlistId, i, ids.get(i).getAsString()));
                }
                page(exchange, "youtube#playlistItemListResponse", items, query);
            } else if (path.equals("/youtube/v3/search")) {
                List<JsonObject> items = new ArrayList<>();
                // Only channelId is read. q, order and type are ignored, so every video of the
                // file comes back in file order, where the real search filters and orders by them.
                if (channel.get("id").getAsString().equals(query.get("channelId"))) {
                    for (String id : videos.keySet()) {
                        JsonObject result = new JsonObject();
                        result.addProperty("kind", "youtube#searchResult");
                        result.add("id", resourceId(id));
                        result.add("snippet", snippet(id));
                        items.add(result);
                    }
                }
                page(exchange, "youtube#searchListResponse", items, query);
            } else if (path.startsWith("/youtube/v3/subscriptions") || path.startsWith("/youtube/v3/videos/")) {
                String user = accessTokens.get(bearer(exchange));
                if (user == null) {
                    error(exchange, 401, "Invalid Credentials");
                    return;
                }
                if (!subscriptions.containsKey(user)) {
                    subscriptions.put(user, new LinkedHashMap<String, String>());
                    ratings.put(user, new HashMap<String, String>());
                }
                account(exchange, method, path, query, body, subscriptions.get(user), ratings.get(user));
            } else {
                error(exchange, 404, "notFound");
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "badRequest: " + e);
        }
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean refresh = "refresh_token".equals(params.get("grant_type"));
        String user = refresh ? refreshTokens.get(params.get("refresh_token"))
                : "authorization_code".equals(params.get("grant_type")) ? codes.remove(params.get("code")) : null;
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("error", "invalid_grant");
            json(exchange, 400, reply);
            return;
        }
        String accessToken = "access" + (++serial);
        accessTokens.put(accessToken, user);
        reply.addProperty("access_token", accessToken);
        if (!refresh) {
            refreshTokens.put("refresh" + serial, user);
            reply.addProperty("refresh_token", "refresh" + serial);
        }
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", 3600);
        json(exchange, 200, reply);
    }

    private void account(HttpExchange exchange, String method, String path, Map<String, String> query, String body,
                         Map<String, String> userSubscriptions, Map<String, String> userRatings) throws IOException {
        if (path.equals("/youtube/v3/subscriptions") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, String> subscription : userSubscriptions.entrySet()) {
                // The real API lists all of the user's subscriptions for mine=true without
                // forChannelId. Here such a request gets an empty list, since no channel id is
                // matched.
                if ("true".equals(query.get("mine")) && ids(query, "forChannelId").contains(subscription.getValue())) {
                    items.add(subscriptionResource(subscription.getKey(), subscription.getValue()));
                }
            }
            json(exchange, 200, list("youtube#subscriptionListResponse", items));
        } else if (path.equals("/youtube/v3/subscriptions") && method.equals("POST")) {
            String channelId = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("snippet")
                    .getAsJsonObject("resourceId").get("channelId").getAsString();
            if (userSubscriptions.containsValue(channelId)) {
                error(exchange, 400, "subscriptionDuplicate");
                return;
            }
            String id = "sub" + (++serial);
            userSubscriptions.put(id, channelId);
            json(exchange, 200, subscriptionResource(id, channelId));
        } else if (path.equals("/youtube/v3/subscriptions") && method.equals("DELETE")) {
            if (userSubscriptions.remove(query.get("id")) == null) {
                error(exchange, 404, "subscriptionNotFound");
                return;
            }
            send(exchange, 204, "application/json", new byte[0]);
        } else if (path.equals("/youtube/v3/videos/rate") && method.equals("POST")) {
            String rating = query.get("rating");
            if (!videos.containsKey(query.get("id"))) {
                error(exchange, 404, "videoNotFound");
            } else if (!"like".equals(rating) && !"dislike".equals(rating) && !"none".equals(rating)) {
                error(exchange, 400, "invalidRating");
            } else {
                userRatings.put(query.get("id"), rating);
                send(exchange, 204, "application/json", new byte[0]);
            }
        } else if (path.equals("/youtube/v3/videos/getRating") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (String id : ids(query)) {
                JsonObject item = new JsonObject();
                item.addProperty("videoId", id);
                item.addProperty("rating", userRatings.containsKey(id) ? userRatings.get(id) : "none");
                items.add(item);
            }
            json(exchange, 200, list("youtube#videoGetRatingResponse", items));
        } else {
            error(exchange, 404, "notFound");
        }
    }

    /** One page of items: maxResults of them (5 unless asked) from the offset that pageToken names. */
    private void page(HttpExchange exchange, String kind, List<JsonObject> all, Map<String, String> query) throws IOException {
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        String token = query.get("pageToken");
        // Page tokens here are "P" plus an offset; the real API's tokens are opaque. For example,
        // with 12 items and maxResults 5, the first reply carries P5, the next P10, and the page
        // from P10 holds two items and no nextPageToken.
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + max); i++) {
            items.add(all.get(i));
        }
        JsonObject reply = list(kind, items);
        if (start + max < all.size()) {
            reply.addProperty("nextPageToken", "P" + (start + max));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", all.size());
        pageInfo.addProperty("resultsPerPage", max);
        reply.add("pageInfo", pageInfo);
        json(exchange, 200, reply);
    }

    private JsonObject channelResource() {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", channel.get("title").getAsString());
        snippet.addProperty("description", channel.get("description").getAsString());
        snippet.add("thumbnails", thumbnails(channel.get("id").getAsString()));
        JsonObject statistics = new JsonObject();
        statistics.addProperty("viewCount", channel.get("viewCount").getAsString());
        statistics.addProperty("subscriberCount", channel.get("subscriberCount").getAsString());
        statistics.addProperty("videoCount", String.valueOf(videos.size()));
        JsonObject branding = new JsonObject();
        JsonObject brandingChannel = new JsonObject();
        brandingChannel.addProperty("title", channel.get("title").getAsString());
        brandingChannel.addProperty("unsubscribedTrailer", channel.get("unsubscribedTrailer").getAsString());
        branding.add("channel", brandingChannel);
        JsonObject related = new JsonObject();
        related.addProperty("uploads", channel.get("uploads").getAsString());
        JsonObject contentDetails = new JsonObject();
        contentDetails.add("relatedPlaylists", related);
        JsonObject resource = resource("youtube#channel", channel.get("id").getAsString());
        resource.add("snippet", snippet);
        resource.add("statistics", statistics);
        resource.add("brandingSettings", branding);
        resource.add("contentDetails", contentDetails);
        return resource;
    }

    private JsonObject videoResource(String id) {
        JsonObject video = videos.get(id);
        JsonObject statistics = new JsonObject();
        for (String count : new String[]{"viewCount", "likeCount", "dislikeCount"}) {
            statistics.addProperty(count, video.get(count).getAsString());
        }
        JsonObject resource = resource("youtube#video", id);
        resource.add("snippet", snippet(id));
        resource.add("statistics", statistics);
        return resource;
    }

    private JsonObject playlistItemResource(String playlistId, int position, String videoId) {
        JsonObject snippet = snippet(videoId);
        snippet.addProperty("playlistId", playlistId);
        snippet.addProperty("position", position);
        snippet.add("resourceId", resourceId(videoId));
        JsonObject contentDetails = new JsonObject();
        contentDetails.addProperty("videoId", videoId);
        JsonObject resource = resource("youtube#playlistItem", playlistId + "." + position);
        resource.add("snippet", snippet);
        resource.add("contentDetails", contentDetails);
        return resource;
    }

    private JsonObject subscriptionResource(String id, String channelId) {
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("kind", "youtube#channel");
        resourceId.addProperty("channelId", channelId);
        JsonObject snippet = new JsonObject();
        snippet.add("resourceId", resourceId);
        JsonObject resource = resource("youtube#subscription", id);
        resource.add("snippet", snippet);
        return resource;
    }

    private JsonObject snippet(String videoId) {
        JsonObject video = videos.get(videoId);
        JsonObject snippet = new JsonObject();
        if (video == null) {
            snippet.addProperty("title", "Deleted video");
            return snippet;
        }
        snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
        snippet.addProperty("channelId", channel.get("id").getAsString());
        snippet.addProperty("title", video.get("title").getAsString());
        snippet.addProperty("description", video.get("description").getAsString());
        snippet.add("thumbnails", thumbnails(videoId));
        snippet.addProperty("channelTitle", channel.get("title").getAsString());
        return snippet;
    }

    private JsonObject thumbnails(String id) {
        JsonObject thumbnails = new JsonObject();
        for (String size : new String[]{"default", "high", "standard"}) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", address() + "/thumb/" + id + "-" + size + ".png");
            thumbnails.add(size, thumbnail);
        }
        return thumbnails;
    }

    private static JsonObject resourceId(String videoId) {
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("kind", "youtube#video");
        resourceId.addProperty("videoId", videoId);
        return resourceId;
    }

    private static JsonObject resource(String kind, String id) {
        JsonObject resource = new JsonObject();
        resource.addProperty("kind", kind);
        resource.addProperty("etag", Integer.toHexString((kind + id).hashCode()));
        resource.addProperty("id", id);
        return resource;
    }

    private static JsonObject list(String kind, JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", kind);
        reply.add("items", items);
        return reply;
    }

    private static List<String> ids(Map<String, String> query) {
        return ids(query, "id");
    }

    private static List<String> ids(Map<String, String> query, String name) {
        List<String> ids = new ArrayList<>();
        if (query.containsKey(name)) {
            for (String id : query.get(name).split(",")) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * The real API's error body also has an errors array whose entries carry the reason. Here the
     * reason, such as playlistNotFound, is the message itself.
     */
    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        json(exchange, code, reply);
    }

    private static void json(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
