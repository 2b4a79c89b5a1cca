package com.mitevex.humanetcore.views;

import com.mitevex.humanetcore.model.Video;

import java.util.List;

/**
 * Interface for presenting view hooks for
 * presentation layer
 */
public interface IVideoListView {

    /**
     * Method which will add new videos
     * to Data source in the view
     *
     * @param videos list of videos to
     *               add
     */
    void addVideos(List<Video> videos);

    /**
     * @return tab identifier for list
     */
    long getScreenId();

    /**
     * @return video with highest ID value or
     * with highest created time in the list. Must be LAST ADDED VIDEO
     */
    long getLastVideoId();
}
