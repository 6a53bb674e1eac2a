/*
 * Carries one scanned track's metadata as a mutable bean with a record id, title, artist,
 * duration, album, file size, starred flag, rating, genre and source URL. Every field is a
 * nullable boxed type or string, so unset values read null. Nothing is checked or derived, and the
 * ten-argument constructor can fill all fields at once.
 */
package obbetra.filexpert.orm.dao;

public class ScanResult {
    private Long recordId;
    private String title;
    private String artist;
    private Long duration;
    private String album;
    private Long fileSize;
    /**
     * Boxed, so null means never set and is distinct from false.
     */
    private Boolean starred;
    /**
     * Stored exactly as given, with no range enforced here.
     */
    private Integer rating;
    private String genre;
    private String sourceUrl;

    public ScanResult() {
    }

    /**
     * Arguments follow the field declaration order exactly, so duration comes before album and
     * fileSize before starred; swapping two same-typed arguments such as title and artist still
     * compiles.
     */
    public ScanResult(Long recordId, String title, String artist, Long duration, String album, Long fileSize, Boolean starred, Integer rating, String genre, String sourceUrl) {
        this.recordId = recordId;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.album = album;
        this.fileSize = fileSize;
        this.starred = starred;
        this.rating = rating;
        this.genre = genre;
        this.sourceUrl = sourceUrl;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Long getDuration() {
        return this.duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public Boolean getStarred() {
        return this.starred;
    }

    public Integer getRating() {
        return this.rating;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

}
