/*
 * Holds one upload entry as a mutable bean with a record id, title, artist, album, duration, file
 * size, genre, starred flag, and creation and update times. All fields are nullable boxed types or
 * strings. They can be set together by the ten-argument constructor or one at a time through
 * setters, and nothing is validated or derived when stored.
 */
package obbetra.filexpert.orm.dao;

public class UploadRecord {
    private Long recordId;
    private String title;
    private String artist;
    private String album;
    private Long duration;
    private Long fileSize;
    private String genre;
    private Boolean starred;
    /**
     * Boxed Long, so null marks an unset time; the value is stored as given, with no unit or clock
     * applied here.
     */
    private Long createdAt;
    private Long updatedAt;

    public UploadRecord() {
    }

    /**
     * Argument order differs from ScanResult's: here album comes before duration and genre before
     * starred, so code copying between the two must map values by name, not by position.
     */
    public UploadRecord(Long recordId, String title, String artist, String album, Long duration, Long fileSize, String genre, Boolean starred, Long createdAt, Long updatedAt) {
        this.recordId = recordId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.fileSize = fileSize;
        this.genre = genre;
        this.starred = starred;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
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

    public String getAlbum() {
        return this.album;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public Long getDuration() {
        return this.duration;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public String getGenre() {
        return this.genre;
    }

    public Boolean getStarred() {
        return this.starred;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }

    public String getPath() {
        return artist;
    }

    public Long getSize() {
        return duration;
    }
}
