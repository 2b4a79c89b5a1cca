package com.mitevex.audio;

/**
 * A music track in the music directory: its file and the names shown for it.
 */
public class AudioTrack {

    private String mPath;
    private String mTitle;
    private String mArtist;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }
}
