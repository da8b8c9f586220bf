/*
 * Plain holder pairing a PlaylistLocal id with a video id, passed to PlaylistVideoDao to add or
 * check one playlist entry.
 */
package unnamed;

public class PlaylistVideo {

    private int playlistId;
    private String youtubeId;

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

}
