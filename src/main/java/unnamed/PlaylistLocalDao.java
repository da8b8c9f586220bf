/*
 * Stores playlists in the PlaylistLocal table of the SQLiteDatabase passed in and reads them back
 * as Playlist2 objects. insertPlaylist and getPlaylistByTitle turn single quotes in titles into
 * spaces, and inserts skip titles already present, so repeated inserts of one title add a single
 * row. Video counts come from joining the PlaylistAndVideo table that PlaylistVideoDao fills.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class PlaylistLocalDao {

    private final SQLiteDatabase database;

    /**
     * id autoincrements, so ids of deleted playlists are not reused. title has no UNIQUE
     * constraint, so duplicates are kept out only by the NOT EXISTS guards in the methods below.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PlaylistLocal" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT " +
                ");");
    }

    public PlaylistLocalDao(SQLiteDatabase database) {
        this.database = database;
    }

    public int insertPlaylist(Playlist2 playlist) {
        // single quotes are replaced with spaces, as titles have always been stored
        String sql = "INSERT INTO PlaylistLocal(title) "
                + "SELECT "
                + "?"
                + " WHERE NOT EXISTS(SELECT * FROM PlaylistLocal WHERE title = ?);";
        // Adds nothing when the title already exists, so the id found below is that playlist's.
        database.execSQL(sql, new Object[]{playlist.getTitle().replaceAll("'", " "), playlist.getTitle().replaceAll("'", " ")});

        // Stays 0 when no row has the title, so 0 is returned. Otherwise the loop keeps the id of
        // the last matching row. Example: inserting "Kid's songs" twice stores one row titled "Kid
        // s songs", and both calls return its id.
        int id = 0;
        String query = "SELECT * FROM PlaylistLocal WHERE title = ?";
        Cursor cs = database.rawQuery(query, new String[]{playlist.getTitle().replaceAll("'", " ")});
        if (cs.moveToFirst()) {
            do {
                id = cs.getInt(cs.getColumnIndex("id"));
            } while (cs.moveToNext());
        }
        cs.close();
        return id;
    }

    public void deletePlaylist(Playlist2 playlist) {
        Log.e("ViralPlaylistLocalDAO", "deletePlaylist()---->playlist.getId() : " + playlist.getId());
        try {
            // Removes only the PlaylistLocal row. Its PlaylistAndVideo entries stay until
            // PlaylistVideoDao.deletePlaylistVideos runs for the same playlist. Failures are
            // printed, not thrown.
            database.delete("PlaylistLocal", "id = " + playlist.getId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePlaylist(Playlist2 playlist) {
        ContentValues values = new ContentValues();
        values.put("title", playlist.getTitle());

        try {
            // The update is skipped when another title, or this playlist's own title, already
            // equals the new title. Such a rename changes nothing.
            database.update("PlaylistLocal",
                    values,
                    "id = " + playlist.getId() + " AND"
                            + " NOT EXISTS(SELECT * FROM PlaylistLocal WHERE title = ?)",
                    new String[]{playlist.getTitle().replaceAll("'", " ")});
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell a failed update from a skipped
            // one.
            Log.e("updateBookmark()", "BOB.JK------------>" + e.getMessage());
        }
    }

    public ArrayList<Playlist2> getAllPlaylists() {
        ArrayList<Playlist2> playlistLocalArrayList = new ArrayList<Playlist2>();
        // COUNT over the joined column ignores NULLs, so a playlist with no videos still gets one
        // row with count 0, and one with three entries gets 3. The highest id, which is the
        // newest, comes first.
        Cursor cs = database.rawQuery(
                "SELECT COUNT(PlaylistAndVideo.playlistLocalId) as 'count', PlaylistLocal.id, PlaylistLocal.title "
                        + "FROM PlaylistLocal "
                        + "LEFT JOIN PlaylistAndVideo ON PlaylistLocal.id = PlaylistAndVideo.playlistLocalId "
                        + "GROUP BY PlaylistLocal.id ORDER BY PlaylistLocal.id DESC", null);
        Log.i("getAllPlaylistLocal()", "PlayTube------------>" + cs.getCount());

        // An empty table yields an empty list, not null.
        if (cs.moveToFirst()) {
            do {
                Playlist2 playlist = new Playlist2();
                playlist.setId(cs.getInt(cs.getColumnIndex("id")));
                playlist.setTitle(cs.getString(cs.getColumnIndex("title")));
                playlist.setVideoCount(cs.getInt(cs.getColumnIndex("count")));
                playlistLocalArrayList.add(playlist);
            } while (cs.moveToNext());
        }
        cs.close();
        return playlistLocalArrayList;
    }

    /**
     * Returns null when no title matches. The title is normalized the same way as in
     * insertPlaylist, so it matches rows stored there.
     */
    public Playlist2 getPlaylistByTitle(String title) {
        Playlist2 playlist = null;
        String query = "SELECT * FROM PlaylistLocal WHERE title = ?";
        Cursor cs = database.rawQuery(query, new String[]{title.replaceAll("'", " ")});

        if (cs.moveToFirst()) {
            do {
                playlist = new Playlist2();
                playlist.setId(cs.getInt(cs.getColumnIndex("id")));
                playlist.setTitle(cs.getString(cs.getColumnIndex("title")));
            } while (cs.moveToNext());
        }
        cs.close();
        return playlist;
    }
}
