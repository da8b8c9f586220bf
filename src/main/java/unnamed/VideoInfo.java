/*
 * Serializable value object for one video's id, title, author, description, publish date, url,
 * thumbnail, duration, view count and last-watched value. It is filled and read only through
 * setters and getters.
 */
package unnamed;

public class VideoInfo implements java.io.Serializable {
    private String id;
    private String title;
    private String author;
    private String description;
    private String publishedDate;
    private String url;
    private String thumbnail;
    private int duration;
    /**
     * viewCount and lastWatched start at 0 explicitly, as duration does by default. The strings
     * stay null until set, since only the default constructor exists.
     */
    private long viewCount = 0;
    /**
     * Stored exactly as given to setLastWatched. This class applies no unit or conversion.
     */
    private long lastWatched = 0;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Takes a long, so counts beyond the int range fit, unlike VideoStream's int view count.
     */
    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastWatched(long val) {
        this.lastWatched = val;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public long getViewCount() {
        return this.viewCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPublishedDate() {
        return this.publishedDate;
    }

    public void setThumbnail(String t) {
        this.thumbnail = t;
    }

    public String getUrl() {
        return this.url;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public long getLastWatched() {
        return this.lastWatched;
    }


}
