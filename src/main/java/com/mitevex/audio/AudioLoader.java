/*
 * Builds a fixed playlist of AudioTrack entries from a built-in list of names. Each entry points
 * at an .mp3 file under the given directory. Spaces in the file name become underscores, which is
 * the same naming MoveFilesJob uses when it copies the bundled music.
 */
package com.mitevex.audio;

import java.io.File;
import java.util.ArrayList;

public class AudioLoader {

    private static final String TRACK_NAMES[] = {
            "Instrumental",
            "Cindy Sizer",
            "Goofy",
            "Easy Lemon",
            "Click of ver",
            "Tequila",
            "Output",
            "Dramatic Epic",
            "Nostalgic Funk",
            "Jazz",
            "A new day",
            "Dramatic",
            "Dramatic tension",
            "Orchestra in the mood",
            "Ready for the mission",
            "Road To Kilcoo",
            "Timepieces",
            "Valkyrie fly",
            "Vistazo a esta",
            "Welcome to Bolivia",
            "You Made Me Love You",
            "You will never understand"
    };

    /**
     * Makes one track per entry of TRACK_NAMES, in array order; the directory itself is never
     * checked.
     */
    public static ArrayList<AudioTrack> getListFromMusicDirecotory(File sound_src_path) {
        ArrayList<AudioTrack> tracks = new ArrayList<>();
        for (String name : TRACK_NAMES) {
            AudioTrack track = new AudioTrack();
            name = name + ".mp3";
            // For example, "Easy Lemon" becomes "<dir>/Easy_Lemon.mp3".
            track.setPath(sound_src_path.getPath() + File.separator + name.replace(" ", "_"));
            // Artist and title keep the spaces and the ".mp3" suffix, because name was reassigned
            // on the line above.
            track.setArtist(name);
            track.setTitle(name);
            tracks.add(track);
        }
        return tracks;
    }

}
