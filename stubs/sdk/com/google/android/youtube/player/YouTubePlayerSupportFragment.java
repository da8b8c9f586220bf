/*
 * Differs from the library only where noted below; elsewhere it follows the library's shape.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for YouTubePlayerSupportFragment of the YouTube Android Player API
 * (com.google.android.youtube.player), the embedded player library, which no registry serves. It
 * plays nothing: its view is a black placeholder naming the loaded video, and its player reports
 * the events a real one reports while a video loads and starts. Like the real library it answers
 * later on the main thread, so listeners registered right after a call still hear of it.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaceholderPlayer player;
    private TextView label;
    private String videoId;

    /**
     * The developer key is ignored and success is always posted, whereas the library can report
     * onInitializationFailure, for example when the YouTube service is missing.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new PlaceholderPlayer();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.BLACK);
        label = new TextView(inflater.getContext());
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (180 * inflater.getContext().getResources().getDisplayMetrics().density));
        label.setText(videoId == null ? "Video player" : videoId);
        frame.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        label = null;
    }

    private class PlaceholderPlayer implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private boolean playing;
        private boolean released;

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        @Override
        public void loadVideo(final String id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls on a released player are silently ignored here, whereas the library's
                    // player throws IllegalStateException after release.
                    if (released) {
                        return;
                    }
                    videoId = id;
                    if (label != null) {
                        label.setText(id);
                    }
                    playing = true;
                    if (stateListener != null) {
                        stateListener.onLoading();
                        stateListener.onLoaded(id);
                    }
                    if (playbackListener != null) {
                        playbackListener.onPlaying();
                    }
                    if (stateListener != null) {
                        stateListener.onVideoStarted();
                    }
                }
            });
        }

        @Override
        public void pause() {
            if (playing && !released) {
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        /**
         * Fullscreen does nothing here, unlike the library, which switches the player into
         * fullscreen.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        /**
         * The playlist listener is dropped, so onPrevious, onNext and onPlaylistEnded are never
         * reported.
         */
        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
