/*
 * Plain holder for one music file's store id, display name, song title, artist, album, duration
 * and file, with no behavior of its own.
 */
package obbetra.filexpert.dataprovider.clss.music;

import java.io.File;

/**
 * Holds the details of a single music file.
 */
public class MusicUtil {
    public int id;
    public String name;
    public String artist ;
    public String albumName ;
    public int duration ;
    public File file;
    public String songname ;
    
    /**
     * Each argument is copied into the field of the same meaning, and the last argument is stored
     * as file.
     */
    public   MusicUtil(
            int id1,
            String name1,
            String songname1,
            String artist1,
            String albumName1,
            int duration1,
            File image1) {
        this.id = id1;
        this.name = name1;
        this.songname = songname1 ;
        this.artist = artist1 ;
        this.albumName = albumName1 ;
        this.duration = duration1 ;
        this.file = image1;
    }
}
