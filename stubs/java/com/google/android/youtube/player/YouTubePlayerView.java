/*
 * Stand-in for the YouTube Android Player API (a player service on the device, not served):
 * a black view whose player plays nothing but keeps the real one's order of events. initialize()
 * reports after the caller's current work has returned, as the service does; the player remembers
 * the videos it was given and moves through them on next(), previous() and endVideo().
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    private static YouTubeInitializationResult nextFailure;

    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Makes the next initialize() fail with the given result (for tests). */
    public static void failNextInitialization(YouTubeInitializationResult result) {
        nextFailure = result;
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubeInitializationResult failure = nextFailure;
        nextFailure = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onInitializationFailure(YouTubePlayerView.this, failure);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    public Player getPlayer() {
        return player;
    }

    public static class Player implements YouTubePlayer {

        private final List<String> videoIds = new ArrayList<>();
        private int index;
        private PlaylistEventListener playlistEventListener;
        private PlayerStateChangeListener playerStateChangeListener;

        @Override
        public void loadVideo(String videoId) {
            loadVideos(Collections.singletonList(videoId), 0, 0);
        }

        @Override
        public void loadVideos(List<String> ids, int startIndex, int timeMillis) {
            videoIds.clear();
            videoIds.addAll(ids);
            index = startIndex;
        }

        public List<String> getVideoIds() {
            return videoIds;
        }

        @Override
        public void next() {
            if (index + 1 < videoIds.size()) {
                index++;
                if (playlistEventListener != null) {
                    playlistEventListener.onNext();
                }
            }
        }

        @Override
        public void previous() {
            if (index > 0) {
                index--;
                if (playlistEventListener != null) {
                    playlistEventListener.onPrevious();
                }
            }
        }

        /** The current video plays to its end; a playlist then goes on to its next video. */
        public void endVideo() {
            if (playerStateChangeListener != null) {
                playerStateChangeListener.onVideoEnded();
            }
            if (index + 1 < videoIds.size()) {
                next();
            } else if (playlistEventListener != null) {
                playlistEventListener.onPlaylistEnded();
            }
        }

        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
            playlistEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            playerStateChangeListener = listener;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }
    }
}
