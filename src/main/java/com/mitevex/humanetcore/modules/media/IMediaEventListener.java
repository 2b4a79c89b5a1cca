/*
 * Receives the start and completion of video playback from a MediaFacade, along with its
 * MediaPlayer.
 */
package com.mitevex.humanetcore.modules.media;

import android.media.MediaPlayer;

public interface IMediaEventListener {

    void onVideoPlayingStarted(MediaFacade mediaFacade, MediaPlayer player);

    void onVideoPlayingCompleted(MediaFacade mediaFacade, MediaPlayer player);

}
