/*
 * Mutable holder for one search suggestion's id, title, thumbnail and url.
 */
package unnamed;

public class SearchSuggestion {

    /**
     * Strings start empty and id starts at 0, so an object from the no-argument constructor
     * returns "" rather than null until a setter runs.
     */
    private String thumbnail = "";
    private String title = "";
    private String url = "";
    private int id = 0;

    public SearchSuggestion() {

    }

    /**
     * Fields are assigned as passed, so null arguments replace the empty defaults.
     */
    public SearchSuggestion(int id, String title, String thumbnail, String url) {
        super();
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
