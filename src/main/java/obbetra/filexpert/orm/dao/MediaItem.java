/*
 * Represents one media entry as a mutable bean with an id, path, MIME string, width, height,
 * duration, caption, favorite flag, label name and sort order. Every field is a nullable boxed
 * type or string, so an unset value reads as null rather than zero or false. Values only pass in
 * and out through getters and setters, with no checks or conversions.
 */
package obbetra.filexpert.orm.dao;

public class MediaItem {
    private Long mediaId;
    private String path;
    private String mime;
    private Long width;
    private Long duration;
    private String caption;
    private Long height;
    /**
     * Boxed Boolean, so it has three states: true, false and null when never set.
     */
    private Boolean favorite;
    private String labelName;
    private Integer sortOrder;

    public MediaItem() {
    }

    /**
     * Takes width, height and duration in that order, which differs from the field declaration
     * order; labelName and sortOrder are not parameters and stay null.
     */
    public MediaItem(Long mediaId, String path, String mime, Long width, Long height, Long duration, String caption, Boolean favorite) {
        this.mediaId = mediaId;
        this.path = path;
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.caption = caption;
        this.favorite = favorite;
    }

    public Long getMediaId() {
        return this.mediaId;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setMediaId(Long mediaId) {
        this.mediaId = mediaId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setWidth(Long width) {
        this.width = width;
    }

    public void setMime(String value) {
        this.mime = value;
    }

    public String getMime() {
        return this.mime;
    }

    public void setHeight(Long height) {
        this.height = height;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Long getWidth() {
        return this.width;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getHeight() {
        return this.height;
    }

    public Long getDuration() {
        return this.duration;
    }

    public String getCaption() {
        return this.caption;
    }

    public Boolean getFavorite() {
        return this.favorite;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
