/*
 * Exercises FavoriteManager and PlaylistManager directly on the Robolectric application context,
 * without opening any screen. Empty results come back as null rather than as empty lists, as the
 * assertNull checks show. Clearing favorites empties the favorite list while the stored video rows
 * remain, and history lists only videos that were saved first and then recorded. Inserting a
 * playlist returns its id; inserting the same title again returns that same id, and lookup by name
 * matches the exact title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mellerio.player.entity.OrangeVideoYoutube;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Favorites, history and local playlists through the managers the screens call. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private FavoriteManager favorites;
    private PlaylistManager playlists;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // This must run before the two managers are built, so that they work on this test's
        // database.
        DbManager.getDatabase(context).close(); // the process-wide handle of an earlier test
        favorites = new FavoriteManager(context);
        playlists = new PlaylistManager(context);
    }

    /**
     * Builds a video with only an id and the title "Title " plus that id, so a check such as
     * "Title a" traces straight back to id "a".
     */
    static OrangeVideoYoutube video(String id) {
        OrangeVideoYoutube video = new OrangeVideoYoutube();
        video.setVideoId(id);
        video.setTitle("Title " + id);
        return video;
    }

    @Test
    public void favoritesAddListDeleteOneDeleteAll() {
        favorites.addToFavorites(video("a"));
        favorites.addToFavorites(video("b"));
        assertEquals(2, favorites.getAllFavorites().size());
        assertEquals("Title a", favorites.getVideoById("a").getTitle());

        favorites.removeFromFavorites(video("a"));
        ArrayList<OrangeVideoYoutube> left = favorites.getAllFavorites();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getVideoId());

        favorites.clearFavorites();
        // An emptied favorites list is returned as null, not as an empty list.
        assertNull(favorites.getAllFavorites());
        assertEquals(2, favorites.getAllVideos().size()); // the rows stay stored
    }

    @Test
    public void historyRecordListDeleteOneClear() {
        OrangeVideoYoutube a = video("a");
        OrangeVideoYoutube b = video("b");
        favorites.saveVideo(a);
        favorites.saveVideo(b);
        // Saving a video does not put it in history; with nothing recorded yet, getHistoryVideos
        // returns null.
        assertNull(favorites.getHistoryVideos());
        favorites.addToHistory(a);
        favorites.addToHistory(b);
        assertEquals(2, favorites.getHistoryVideos().size());
        // Recording a video in history leaves a positive value in the stored row's dislikes field,
        // which this check reads back through getVideoById.
        assertTrue(favorites.getVideoById("a").getDislikes() > 0);

        favorites.removeFromHistory(a);
        // After a is removed, b is the first entry and, as the next line checks, the only one.
        assertEquals("b", favorites.getHistoryVideos().get(0).getVideoId());
        assertEquals(1, favorites.getHistoryVideos().size());

        favorites.clearHistory();
        assertNull(favorites.getHistoryVideos());
    }

    @Test
    public void localPlaylistsCreateFindAddOnceCountDelete() {
        Playlist2 quick = new Playlist2();
        quick.setTitle("Quick Playlist");
        int id = playlists.insertPlaylist(quick);
        assertTrue(id > 0);
        // A second insert of the same title returns the existing id instead of adding a row, and
        // getPlaylists below still counts 1.
        assertEquals(id, playlists.insertPlaylist(quick)); // idempotent
        assertNotNull(playlists.getPlaylistByName("Quick Playlist"));
        assertNull(playlists.getPlaylistByName("Other"));
        // The id is set on the object so the playlist-video calls below refer to the stored row.
        quick.setId(id);

        favorites.addVideoToPlaylistOnce(video("a"), quick);
        // A repeat add of the same video is ignored, so adding a twice and b once gives a count of
        // 2.
        favorites.addVideoToPlaylistOnce(video("a"), quick);
        favorites.addVideoToPlaylistOnce(video("b"), quick);
        ArrayList<Playlist2> all = playlists.getPlaylists();
        assertEquals(1, all.size());
        assertEquals(2, all.get(0).getVideoCount());
        // b, added last, is listed first.
        assertEquals("b", favorites.getPlaylistVideos(quick).get(0).getVideoId());

        favorites.removeFromPlaylist(video("b"), quick); // the menu's "Delete from playlist"
        ArrayList<OrangeVideoYoutube> left = favorites.getPlaylistVideos(quick);
        assertEquals(1, left.size());
        assertEquals("a", left.get(0).getVideoId());
    }

    @Test
    public void aPlaylistTitleMatchesOnlyItself() {
        Playlist2 top = new Playlist2();
        top.setTitle("Top 10");
        int id = playlists.insertPlaylist(top);
        // Lookup is by the exact title, so a title that differs only by an underscore in place of
        // a space finds nothing and can be inserted as a separate playlist.
        assertNull(playlists.getPlaylistByName("Top_10")); // the name is free
        Playlist2 other = new Playlist2();
        other.setTitle("Top_10");
        assertTrue(playlists.insertPlaylist(other) != id);
        assertEquals(2, playlists.getPlaylists().size());
    }
}
