/*
 * Serializable record of a stream's title, url, author, description, rating, date, view count and
 * whether it has been downloaded.
 */
package unnamed;

public class VideoStream implements java.io.Serializable {
    private String title;
    private String url;
    private String author;
    private String description;
    private String rating;
    private String date;
    /**
     * An int view count, so values above Integer.MAX_VALUE do not fit here as they do in
     * VideoInfo's long field.
     */
    private int viewCount;

    /**
     * Starts false until setDownloaded(true) is called. Serialization carries the flag along with
     * the other fields.
     */
    private boolean downloaded = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getRating() {
        return this.rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * The date is stored as plain text with no parsing or checking.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    public void setViewCount(int vc) {
        this.viewCount = vc;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public void setDownloaded(boolean dl) {
        this.downloaded = dl;
    }
}
