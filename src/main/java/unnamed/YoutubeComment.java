/*
 * Mutable holder for one comment's id, author name, title, text and publish date, with a bracketed
 * toString.
 */
package unnamed;

public class YoutubeComment {
    private String id;
    private String userName;
    private String title;
    private String comment;
    private String publishedDate;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The date string is kept exactly as given, unparsed.
     */
    public void setPublishedDate(String date) {
        this.publishedDate = date;
    }

    @Override
    public String toString() {
        // Leaves out id, and any field never set prints as "null".
        return "YoutubeComment [userName=" + userName + ", title=" + title
                + ", comment=" + comment + ", publishedDate=" + publishedDate
                + "]";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
