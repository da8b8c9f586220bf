/*
 * Saves OrangeVideoYoutube objects as rows of the video table and rebuilds them from query
 * results, covering favorites, watch history, download state and playlist contents. Several
 * columns hold fields other than their names suggest. insertVideo and every read method share one
 * column-to-field mapping, so a change to one must be made in all of them. A favorite or history
 * value above zero puts a row in the matching list, and the clear methods reset columns to 0
 * rather than deleting rows. Playlist reads join PlaylistAndVideo, which PlaylistVideoDao fills.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mellerio.player.entity.OrangeVideoYoutube;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {

    /**
     * The handle passed in. This class never opens or closes it, only the cursors it creates.
     */
    private final SQLiteDatabase database;

    public static void createTable(SQLiteDatabase db) {
        // Only id is a key, so inserting the same youtubeId again adds another row. insertVideo
        // leaves history NULL until updateHistory sets it.
        db.execSQL("CREATE TABLE video" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "youtubeId TEXT, " +
                "title TEXT, " +
                "duration INTEGER, " +
                "viewCount INTEGER, " +
                "author TEXT, " +
                "description TEXT, " +
                "rating TEXT, " +
                "likeCount INTEGER, " +
                "dislikeCount INTEGER, " +
                "favorite INTEGER, " +
                "history INTEGER, " +
                "download INTEGER, " +
                "playlistLocalId TEXT " +
                ");");
    }

    public VideoDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns the new row's id from insertWithOnConflict, or -1 if nothing was inserted. The
     * mapping is: file size to viewCount, thumbnail URL to author, channel title to description,
     * publish date to rating, width to likeCount, height to dislikeCount, likes to favorite,
     * comment count to download and MIME type to playlistLocalId.
     */
    public long insertVideo(OrangeVideoYoutube orangeVideoYoutube) {
        ContentValues values = new ContentValues();
        values.put("youtubeId", orangeVideoYoutube.getVideoId());
        values.put("title", orangeVideoYoutube.getTitle());
        values.put("duration", orangeVideoYoutube.getDuration());
        values.put("viewCount", orangeVideoYoutube.getFileSize());
        values.put("author", orangeVideoYoutube.getThumbnailUrl());
        values.put("description", orangeVideoYoutube.getChannelTitle());
        values.put("rating", orangeVideoYoutube.getPublishDate());
        values.put("likeCount", orangeVideoYoutube.getWidth());
        values.put("dislikeCount", orangeVideoYoutube.getHeight());
        values.put("favorite", orangeVideoYoutube.getLikes());
        values.put("download", orangeVideoYoutube.getCommentCount());
        values.put("playlistLocalId", orangeVideoYoutube.getMimeType());
        return database.insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The entity's like count becomes the favorite value. Any value above 0 lists the video in
     * getFavoriteVideos, with higher values first.
     */
    public void updateFavorite(OrangeVideoYoutube orangeVideoYoutube) {
        ContentValues values = new ContentValues();
        values.put("favorite", orangeVideoYoutube.getLikes());
        try {
            // Updates every row with this youtubeId, including duplicates.
            database.update("video", values, "youtubeId = ?", new String[]{String.valueOf(orangeVideoYoutube.getVideoId())});
        } catch (Exception e) {
            // Errors in these updates are logged under a shared tag and not rethrown, so callers
            // get no failure signal.
            Log.e("updateBookmark()", "BOB.JK------------>" + e.getMessage());
        }
    }

    /**
     * The read methods load this state back as the comment count, and clearDownload resets it to
     * 0.
     */
    public void updateDownload(OrangeVideoYoutube orangeVideoYoutube, int downloadState) {
        ContentValues values = new ContentValues();
        values.put("download", downloadState);
        try {
            database.update("video", values, "youtubeId = ?", new String[]{String.valueOf(orangeVideoYoutube.getVideoId())});
        } catch (Exception e) {
            Log.e("updateBookmark()", "BOB.JK------------>" + e.getMessage());
        }
    }

    /**
     * Only this method writes history. A positive value adds the video to getHistoryVideos,
     * ordered with the largest value first. Example: values 7 and 3 list 7 first.
     */
    public void updateHistory(OrangeVideoYoutube orangeVideoYoutube, int history) {
        ContentValues values = new ContentValues();
        values.put("history", history);
        try {
            database.update("video", values, "youtubeId = ?", new String[]{String.valueOf(orangeVideoYoutube.getVideoId())});
        } catch (Exception e) {
            Log.e("updateBookmark()", "BOB.JK------------>" + e.getMessage());
        }
    }

    /**
     * Returns null when no row matches. With duplicate rows for one youtubeId, each pass
     * overwrites the object, so the last row the cursor yields is returned.
     */
    public OrangeVideoYoutube getVideoById(String idVideo) {
        OrangeVideoYoutube orangeVideoYoutube = null;
        String query = "SELECT * FROM video WHERE youtubeId = ?";
        // A null idVideo becomes the text "null" and matches only rows storing that text.
        Cursor cs = database.rawQuery(query, new String[]{String.valueOf(idVideo)});

        if (cs.moveToFirst()) {
            do {
                orangeVideoYoutube = new OrangeVideoYoutube();
                orangeVideoYoutube.setVideoId(cs.getString(cs.getColumnIndex("youtubeId")));
                orangeVideoYoutube.setTitle(cs.getString(cs.getColumnIndex("title")));
                orangeVideoYoutube.setDuration(cs.getInt(cs.getColumnIndex("duration")));
                orangeVideoYoutube.setFileSize(cs.getInt(cs.getColumnIndex("viewCount")));
                orangeVideoYoutube.setThumbnailUrl(cs.getString(cs.getColumnIndex("author")));
                orangeVideoYoutube.setChannelTitle(cs.getString(cs.getColumnIndex("description")));
                orangeVideoYoutube.setPublishDate(cs.getString(cs.getColumnIndex("rating")));
                orangeVideoYoutube.setWidth(cs.getInt(cs.getColumnIndex("likeCount")));
                orangeVideoYoutube.setHeight(cs.getInt(cs.getColumnIndex("dislikeCount")));
                orangeVideoYoutube.setLikes(cs.getInt(cs.getColumnIndex("favorite")));
                // history is read into dislikes and the row id into bitrate. insertVideo writes
                // neither, since both come from the table.
                orangeVideoYoutube.setDislikes(cs.getInt(cs.getColumnIndex("history")));
                orangeVideoYoutube.setCommentCount(cs.getInt(cs.getColumnIndex("download")));
                orangeVideoYoutube.setBitrate(cs.getInt(cs.getColumnIndex("id")));
                orangeVideoYoutube.setMimeType(cs.getString(cs.getColumnIndex("playlistLocalId")));
            } while (cs.moveToNext());
        }
        cs.close();
        return orangeVideoYoutube;
    }

    /**
     * The LEFT JOIN keeps a video that is in no playlist as one row with NULL join columns. A
     * video in two playlists appears twice, once per entry, because DISTINCT drops only fully
     * identical rows. Returns null, not an empty list, when there are no rows.
     */
    public List<OrangeVideoYoutube> getAllVideos() {
        List<OrangeVideoYoutube> orangeVideoYoutubes = new ArrayList<OrangeVideoYoutube>();
        String query = SqlBuilder.buildLeftJoinQuery("video", "PlaylistAndVideo", "youtubeId", "youtubeIdVideo");
        Cursor cs = database.rawQuery(query, null);

        if (cs.moveToFirst()) {
            do {
                OrangeVideoYoutube orangeVideoYoutube = new OrangeVideoYoutube();
                orangeVideoYoutube.setVideoId(cs.getString(cs.getColumnIndex("youtubeId")));
                orangeVideoYoutube.setTitle(cs.getString(cs.getColumnIndex("title")));
                orangeVideoYoutube.setDuration(cs.getInt(cs.getColumnIndex("duration")));
                orangeVideoYoutube.setFileSize(cs.getInt(cs.getColumnIndex("viewCount")));
                orangeVideoYoutube.setThumbnailUrl(cs.getString(cs.getColumnIndex("author")));
                orangeVideoYoutube.setChannelTitle(cs.getString(cs.getColumnIndex("description")));
                orangeVideoYoutube.setPublishDate(cs.getString(cs.getColumnIndex("rating")));
                orangeVideoYoutube.setWidth(cs.getInt(cs.getColumnIndex("likeCount")));
                orangeVideoYoutube.setHeight(cs.getInt(cs.getColumnIndex("dislikeCount")));
                orangeVideoYoutube.setLikes(cs.getInt(cs.getColumnIndex("favorite")));
                orangeVideoYoutube.setDislikes(cs.getInt(cs.getColumnIndex("history")));
                orangeVideoYoutube.setCommentCount(cs.getInt(cs.getColumnIndex("download")));
                orangeVideoYoutube.setBitrate(cs.getInt(cs.getColumnIndex("id")));
                // indexPlaylist comes from the joined PlaylistAndVideo row and is NULL for a video
                // that is in no playlist.
                orangeVideoYoutube.setItag(cs.getInt(cs.getColumnIndex("indexPlaylist")));
                orangeVideoYoutube.setMimeType(cs.getString(cs.getColumnIndex("playlistLocalId")));
                orangeVideoYoutubes.add(orangeVideoYoutube);
            } while (cs.moveToNext());
        } else {
            orangeVideoYoutubes = null;
        }
        cs.close();
        return orangeVideoYoutubes;
    }

    public ArrayList<OrangeVideoYoutube> getVideosInPlaylist(Playlist2 playlist) {
        ArrayList<OrangeVideoYoutube> orangeVideoYoutubes = new ArrayList<OrangeVideoYoutube>();
        // The ORDER BY is appended to the where value. For playlist 5 the query ends with "where
        // t2.playlistLocalId = 5 ORDER BY t2.indexPlaylist DESC", listing the most recently added
        // entry first.
        String query = SqlBuilder.buildInnerJoinQuery("video",
                "PlaylistAndVideo",
                "youtubeId",
                "youtubeIdVideo",
                "playlistLocalId",
                playlist.getId() + " ORDER BY t2.indexPlaylist DESC");
        Cursor cs = database.rawQuery(query, null);

        // The inner join drops entries whose video id has no row in video. When nothing remains,
        // the method returns null, not an empty list.
        if (cs.moveToFirst()) {
            do {
                OrangeVideoYoutube orangeVideoYoutube = new OrangeVideoYoutube();
                orangeVideoYoutube.setVideoId(cs.getString(cs.getColumnIndex("youtubeId")));
                orangeVideoYoutube.setTitle(cs.getString(cs.getColumnIndex("title")));
                orangeVideoYoutube.setDuration(cs.getInt(cs.getColumnIndex("duration")));
                orangeVideoYoutube.setFileSize(cs.getInt(cs.getColumnIndex("viewCount")));
                orangeVideoYoutube.setThumbnailUrl(cs.getString(cs.getColumnIndex("author")));
                orangeVideoYoutube.setChannelTitle(cs.getString(cs.getColumnIndex("description")));
                orangeVideoYoutube.setPublishDate(cs.getString(cs.getColumnIndex("rating")));
                orangeVideoYoutube.setWidth(cs.getInt(cs.getColumnIndex("likeCount")));
                orangeVideoYoutube.setHeight(cs.getInt(cs.getColumnIndex("dislikeCount")));
                orangeVideoYoutube.setLikes(cs.getInt(cs.getColumnIndex("favorite")));
                orangeVideoYoutube.setDislikes(cs.getInt(cs.getColumnIndex("history")));
                orangeVideoYoutube.setCommentCount(cs.getInt(cs.getColumnIndex("download")));
                orangeVideoYoutube.setBitrate(cs.getInt(cs.getColumnIndex("id")));
                orangeVideoYoutube.setItag(cs.getInt(cs.getColumnIndex("indexPlaylist")));
                orangeVideoYoutube.setMimeType(cs.getString(cs.getColumnIndex("playlistLocalId")));
                orangeVideoYoutubes.add(orangeVideoYoutube);
            } while (cs.moveToNext());
        } else {
            orangeVideoYoutubes = null;
        }
        cs.close();
        return orangeVideoYoutubes;
    }

    public ArrayList<OrangeVideoYoutube> getFavoriteVideos() {
        ArrayList<OrangeVideoYoutube> orangeVideoYoutubeArrayList = new ArrayList<OrangeVideoYoutube>();
        // Rows with favorite NULL or 0 are left out, including all rows after clearFavorites.
        // Larger values come first.
        Cursor cs = database.rawQuery("SELECT * FROM video WHERE favorite > 0 ORDER BY favorite DESC", null);

        if (cs.moveToFirst()) {
            do {
                OrangeVideoYoutube orangeVideoYoutube = new OrangeVideoYoutube();
                orangeVideoYoutube.setVideoId(cs.getString(cs.getColumnIndex("youtubeId")));
                orangeVideoYoutube.setTitle(cs.getString(cs.getColumnIndex("title")));
                orangeVideoYoutube.setDuration(cs.getInt(cs.getColumnIndex("duration")));
                orangeVideoYoutube.setFileSize(cs.getInt(cs.getColumnIndex("viewCount")));
                orangeVideoYoutube.setThumbnailUrl(cs.getString(cs.getColumnIndex("author")));
                orangeVideoYoutube.setChannelTitle(cs.getString(cs.getColumnIndex("description")));
                orangeVideoYoutube.setPublishDate(cs.getString(cs.getColumnIndex("rating")));
                orangeVideoYoutube.setWidth(cs.getInt(cs.getColumnIndex("likeCount")));
                orangeVideoYoutube.setHeight(cs.getInt(cs.getColumnIndex("dislikeCount")));
                orangeVideoYoutube.setLikes(cs.getInt(cs.getColumnIndex("favorite")));
                orangeVideoYoutube.setDislikes(cs.getInt(cs.getColumnIndex("history")));
                orangeVideoYoutube.setCommentCount(cs.getInt(cs.getColumnIndex("download")));
                orangeVideoYoutube.setBitrate(cs.getInt(cs.getColumnIndex("id")));
                orangeVideoYoutube.setMimeType(cs.getString(cs.getColumnIndex("playlistLocalId")));
                orangeVideoYoutubeArrayList.add(orangeVideoYoutube);
            } while (cs.moveToNext());
        } else {
            // Null, not an empty list, when no video qualifies.
            orangeVideoYoutubeArrayList = null;
        }
        cs.close();
        return orangeVideoYoutubeArrayList;
    }

    public ArrayList<OrangeVideoYoutube> getHistoryVideos() {
        ArrayList<OrangeVideoYoutube> historyVideos = new ArrayList<OrangeVideoYoutube>();
        // The same filter applies to history. Rows inserted without a later updateHistory keep
        // NULL and are skipped. When none qualify, null is returned.
        Cursor cs = database.rawQuery("SELECT * FROM video WHERE history > 0  " + "ORDER BY history DESC", null);
        Log.i("getVideoFavorite()", "PlayTube------------>" + cs.getCount());

        if (cs.moveToFirst()) {
            do {
                OrangeVideoYoutube orangeVideoYoutube = new OrangeVideoYoutube();
                orangeVideoYoutube.setVideoId(cs.getString(cs.getColumnIndex("youtubeId")));
                orangeVideoYoutube.setTitle(cs.getString(cs.getColumnIndex("title")));
                orangeVideoYoutube.setDuration(cs.getInt(cs.getColumnIndex("duration")));
                orangeVideoYoutube.setFileSize(cs.getInt(cs.getColumnIndex("viewCount")));
                orangeVideoYoutube.setThumbnailUrl(cs.getString(cs.getColumnIndex("author")));
                orangeVideoYoutube.setChannelTitle(cs.getString(cs.getColumnIndex("description")));
                orangeVideoYoutube.setPublishDate(cs.getString(cs.getColumnIndex("rating")));
                orangeVideoYoutube.setWidth(cs.getInt(cs.getColumnIndex("likeCount")));
                orangeVideoYoutube.setHeight(cs.getInt(cs.getColumnIndex("dislikeCount")));
                orangeVideoYoutube.setLikes(cs.getInt(cs.getColumnIndex("favorite")));
                orangeVideoYoutube.setDislikes(cs.getInt(cs.getColumnIndex("history")));
                orangeVideoYoutube.setCommentCount(cs.getInt(cs.getColumnIndex("download")));
                orangeVideoYoutube.setBitrate(cs.getInt(cs.getColumnIndex("id")));
                orangeVideoYoutube.setMimeType(cs.getString(cs.getColumnIndex("playlistLocalId")));
                historyVideos.add(orangeVideoYoutube);
            } while (cs.moveToNext());
        } else {
            historyVideos = null;
        }
        cs.close();
        return historyVideos;
    }

    public void clearHistory() {
        ContentValues values = new ContentValues();
        values.put("history", 0);
        try {
            // A null where clause updates every row, so all videos leave the history list while
            // their other data stays.
            database.update("video", values, null, null);
        } catch (Exception e) {
            Log.e("updateBookmark()", "BOB.JK------------>" + e.getMessage());
        }
    }

    public void clearFavorites() {
        ContentValues values = new ContentValues();
        values.put("favorite", 0);
        try {
            // Likewise resets favorite on every row, which empties getFavoriteVideos.
            database.update("video", values, null, null);
        } catch (Exception e) {
            Log.e("updateBookmark()", "BOB.JK------------>" + e.getMessage());
        }
    }

    public void clearDownload(OrangeVideoYoutube orangeVideoYoutube) {
        ContentValues values = new ContentValues();
        values.put("download", 0);
        try {
            // Resets download only for rows with this video's youtubeId. Errors are logged and
            // swallowed.
            database.update("video", values, "youtubeId = ?", new String[]{String.valueOf(orangeVideoYoutube.getVideoId())});
        } catch (Exception e) {
            Log.e("deleteDownload()", "BOB.JK------------>" + e.getMessage());
        }
    }

}
