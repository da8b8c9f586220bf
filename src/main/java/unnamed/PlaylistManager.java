package unnamed;

import android.content.Context;

import java.util.ArrayList;

/** The screens' entry to the local playlists, over PlaylistLocalDao. */
public class PlaylistManager {

    private final PlaylistLocalDao playlistLocalDao;

    public PlaylistManager(Context context) {
        playlistLocalDao = new PlaylistLocalDao(DbManager.getDatabase(context));
    }

    /** Adds the playlist unless its title exists; returns the id stored under the title. */
    public int insertPlaylist(Playlist2 playlist) {
        return playlistLocalDao.insertPlaylist(playlist);
    }

    public ArrayList<Playlist2> getPlaylists() {
        return playlistLocalDao.getAllPlaylists();
    }

    /** Null when no playlist has the title. */
    public Playlist2 getPlaylistByName(String title) {
        return playlistLocalDao.getPlaylistByTitle(title);
    }
}
