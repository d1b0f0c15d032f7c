/*
 * Stand-in for the YouTube Android Player API (a player service on the device, not served):
 * the player and the types the app names. YouTubePlayerView hands out the working one.
 */
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void loadVideos(List<String> videoIds, int startIndex, int timeMillis);

    void next();

    void previous();

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlayerStyle(PlayerStyle style);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        NOT_PLAYABLE
    }

    enum PlayerStyle {
        DEFAULT
    }
}
