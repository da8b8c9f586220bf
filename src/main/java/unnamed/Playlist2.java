/*
 * Serializable holder for a local playlist's row id, its title and the number of videos linked to
 * it.
 */
package unnamed;

import java.io.Serializable;

public class Playlist2 implements Serializable {

    private int id;
    private String title;
    private int videoCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Narrows a long id with an int cast, so values above Integer.MAX_VALUE wrap.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

}
