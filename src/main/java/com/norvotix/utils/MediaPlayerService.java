/*
 * Runs a media browser service whose session only tracks playback state. The session callbacks
 * turn play, play-from-id, pause and stop commands into a playback state published on the session,
 * and the session token is handed to the browser service. No audio is played by this code:
 * play-from-id just records the id and reports playing. The browse tree is one root with no
 * children.
 */
package com.norvotix.utils;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Media session of the word player (player mode of the word games). The game screens ask it to
 * play a word by its id and to pause while the microphone listens; it keeps the session's
 * playback state and the word being played.
 */
public class MediaPlayerService extends MediaBrowserServiceCompat {
    public MediaSessionCompat session;
    /**
     * Last id passed to onPlayFromMediaId; null until the first such call and not cleared by pause
     * or stop.
     */
    public String currentMediaId;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MediaPlayerService");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                currentMediaId = mediaId;
                setState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPlay() {
                setState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                setState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop() {
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        });
        session.setActive(true);
        // Without the token, connecting MediaBrowserCompat clients get no session to send commands
        // to.
        setSessionToken(session.getSessionToken());
    }

    /**
     * Position is always 0 and speed 1, so clients see no progress; the advertised actions are the
     * same whatever the state.
     */
    public void setState(int state) {
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, 0, 1f)
                .build());
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("words", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        session.release();
        super.onDestroy();
    }
}
