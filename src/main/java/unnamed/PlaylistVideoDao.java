/*
 * Maintains the PlaylistAndVideo table, where each row links a playlist id to a video id. Adds
 * skip pairs already present. The autoincrementing indexPlaylist records insertion order, and
 * VideoDao sorts on it to list a playlist newest first.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellerio.player.entity.OrangeVideoYoutube;

public class PlaylistVideoDao {

    private final SQLiteDatabase database;

    public static void createTable(SQLiteDatabase db) {
        // indexPlaylist is the primary key, so playlistLocalId is a plain column with no link
        // enforced to PlaylistLocal.
        db.execSQL("CREATE TABLE PlaylistAndVideo" +
                "(" +
                "playlistLocalId INTEGER, " +
                "indexPlaylist INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "youtubeIdVideo TEXT " +
                ");");
    }

    public PlaylistVideoDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void addVideoToPlaylist(PlaylistVideo playlistVideo) {
        // inserts the pair only when the video is not yet in the playlist
        String sql = "INSERT INTO PlaylistAndVideo(playlistLocalId, youtubeIdVideo) "
                + "SELECT "
                + playlistVideo.getPlaylistId()
                + "," + "?"
                + " WHERE NOT EXISTS(SELECT * FROM PlaylistAndVideo WHERE playlistLocalId = "
                + playlistVideo.getPlaylistId() + " AND youtubeIdVideo = ?);";
        // String.valueOf turns a null video id into the text "null". That value is bound to both
        // placeholders, so the guard checks the same value it inserts.
        String youtubeId = String.valueOf(playlistVideo.getYoutubeId());
        database.execSQL(sql, new Object[]{youtubeId, youtubeId});
    }

    public boolean containsVideo(PlaylistVideo playlistVideo) {
        String query = "SELECT * FROM PlaylistAndVideo WHERE youtubeIdVideo = ?"
                + " AND playlistLocalId = "
                + playlistVideo.getPlaylistId();
        Cursor rs = database.rawQuery(query, new String[]{String.valueOf(playlistVideo.getYoutubeId())});
        // True when at least one row has this exact playlist and video pair.
        boolean found = rs.getCount() > 0;
        rs.close();
        return found;
    }

    public void deletePlaylistVideos(Playlist2 playlist) {
        try {
            // Clears every entry of the playlist. The PlaylistLocal row itself is deleted
            // separately.
            database.delete("PlaylistAndVideo", "playlistLocalId = " + playlist.getId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteVideoFromPlaylist(OrangeVideoYoutube orangeVideoYoutube, Playlist2 playlist) {
        try {
            database.delete("PlaylistAndVideo", "playlistLocalId = " + playlist.getId() + " AND " + "youtubeIdVideo = ?", new String[]{String.valueOf(orangeVideoYoutube.getVideoId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
