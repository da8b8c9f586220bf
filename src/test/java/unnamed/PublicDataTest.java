/*
 * Runs YouTubeHelper2's public, key-based calls against the replacement server and checks the
 * counts, order and field contents of what comes back. setUp resets the server's catalogue and
 * builds a fresh activity and helper for each test, so the totals hold whatever order the tests
 * run in. The helper keeps paging state between calls: a search or list call returns the first
 * page, the matching next or loadMore call returns the following page, and after the last page it
 * returns an empty list. Several getters carry other fields than their names say, and the
 * assertions pin those mappings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellerio.player.entity.OrangeVideoYoutube;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search, categories, playlists, comments and the video tabs through YouTubeHelper2 with an API key. */
@RunWith(RobolectricTestRunner.class)
public class PublicDataTest {
    private Activity activity;
    private YouTubeHelper2 api;

    @Before
    public void setUp() throws Exception {
        // Must come before the helper is built: it restores the catalogue, so counts such as 20 +
        // 5 do not depend on what earlier tests changed.
        Replacement.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new YouTubeHelper2(activity);
    }

    @Test
    public void videoSearchPagesInTheChosenOrder() {
        ArrayList<OrangeVideoYoutube> first = api.searchVideosByOrder("session", VideoStreams.SearchOrder.ViewCount);
        assertEquals(20, first.size());
        OrangeVideoYoutube top = first.get(0);
        assertTrue(top.getTitle().contains("Session"));
        // getThumbnailUrl carries the channel title here, not an image address.
        assertEquals("Harbor Lane Music", top.getThumbnailUrl());
        assertTrue(top.getDuration() > 0 && top.getWidth() > 0);
        // No adjacent pair may rise in getFileSize, which is how the ViewCount order is checked.
        for (int i = 1; i < first.size(); i++)
            assertTrue(first.get(i - 1).getFileSize() >= first.get(i).getFileSize());
        // Paging continues from the last search: 20 + 5 = 25 matches, and a further call returns
        // an empty list.
        assertEquals(5, api.nextVideoSearchPage().size());
        assertTrue(api.nextVideoSearchPage().isEmpty());

        // A new search with Published order replaces the paging state, and the newest match comes
        // first.
        List<OrangeVideoYoutube> newest = api.searchVideosByOrder("session", VideoStreams.SearchOrder.Published);
        assertEquals(Replacement.NORTHERN_LIGHTS, newest.get(0).getVideoId());
    }

    @Test
    public void playlistAndChannelSearch() {
        List<VideoStream> playlists = api.searchPlaylists("sessions");
        assertEquals(2, playlists.size()); // the other has the word in its description
        assertEquals(Replacement.SINGLE_PLAYLIST, playlists.get(0).getTitle());
        assertEquals("Harbor Lane Sessions - Full Collection", playlists.get(0).getUrl());
        // The view count of 24 matches the 24 items that getLargeVideosByPlaylist returns for the
        // same playlist below.
        assertEquals(24, playlists.get(0).getViewCount());
        assertTrue(api.nextPlaylistSearchPage().isEmpty());

        List<VideoInfo> channels = api.searchChannels("electronics");
        assertEquals(1, channels.size());
        assertEquals("Bright Circuit", channels.get(0).getTitle());
        assertEquals(6, channels.get(0).getDuration()); // its videos
        // getThumbnail is the channel id with its first two characters replaced by "UU", so
        // "UCrs-..." becomes "UUrs-...". That id works as a playlist id on the next line.
        assertEquals("UU" + Replacement.BRIGHT_CIRCUIT.substring(2), channels.get(0).getThumbnail());
        assertEquals(6, api.getVideosByPlaylist(channels.get(0).getThumbnail()).size()); // the channel page
    }

    @Test
    public void categoryWithFilters() {
        // With no location, category "10", any time and viewCount order, the first page holds 20
        // and loadMoreVideos adds the other 6.
        List<OrangeVideoYoutube> music = api.searchVideosAdvanced(null, "key", "10", "all", "viewCount");
        assertEquals(20, music.size());
        assertEquals(6, api.loadMoreVideos("key").size());

        SearchSuggestion london = new SearchSuggestion(1, "United Kingdom", "51.50,-0.12", "50km");
        // The location, the "w" time filter and date order narrow the result to two, newest first.
        List<OrangeVideoYoutube> thisWeek = api.searchVideosAdvanced(london, "key", "10", "w", "date");
        assertEquals(2, thisWeek.size());
        assertEquals(Replacement.NORTHERN_LIGHTS, thisWeek.get(0).getVideoId());
        assertEquals(Replacement.PAPER_BOATS, thisWeek.get(1).getVideoId());
        // The same location with category "20" matches nothing, so the list is empty.
        assertTrue(api.searchVideosAdvanced(london, "key", "20", "all", "relevance").isEmpty());
    }

    @Test
    public void playlistItemsPage() {
        ArrayList<OrangeVideoYoutube> first = api.getVideosByPlaylist(Replacement.SINGLE_PLAYLIST);
        assertEquals(20, first.size());
        // getResultCount reports the size of the latest page, not a running total: 20, then 4.
        assertEquals(20, api.getResultCount());
        assertEquals(Replacement.NORTHERN_LIGHTS, first.get(0).getVideoId());
        assertFalse(first.get(0).getArtworkUrl().isEmpty()); // the playlist item id
        assertTrue(first.get(0).getTitle().startsWith("Harbor Lane - Northern Lights"));
        assertEquals(4, api.nextPlaylistItemsPage().size());
        assertEquals(4, api.getResultCount());
        assertTrue(api.nextPlaylistItemsPage().isEmpty());

        // getLargeVideosByPlaylist gathers every page in one call: 20 + 4 = 24.
        assertEquals(24, api.getLargeVideosByPlaylist(Replacement.SINGLE_PLAYLIST).size());
    }

    @Test
    public void commentsPage() {
        ArrayList<YoutubeComment> first = api.getComments(Replacement.NORTHERN_LIGHTS, "key");
        // Comments arrive in pages of 25: 25, then 5, then empty.
        assertEquals(25, first.size());
        assertEquals("Maya Ortiz", first.get(0).getUserName());
        assertEquals("This session is beautiful.", first.get(0).getComment());
        assertTrue(first.get(0).getId().startsWith("https://")); // the avatar
        assertEquals(5, api.nextComments().size());
        assertTrue(api.nextComments().isEmpty());
    }

    @Test
    public void infoTab() {
        OrangeVideoYoutube video = new OrangeVideoYoutube();
        video.setVideoId(Replacement.NORTHERN_LIGHTS);
        // Only the video id is set here; fillVideoDetails returns the filled object, so the result
        // is reassigned.
        video = api.fillVideoDetails(activity, video);
        assertEquals("Harbor Lane - Northern Lights (Acoustic Session)", video.getTitle());
        assertEquals("Music", video.getCategory());
        // getRegionCode carries the channel title and getLanguage the channel id.
        assertEquals("Harbor Lane Music", video.getRegionCode());
        assertEquals("UCpTyGJMuHbEL31IeL2HPcHy", video.getLanguage());
        assertEquals(21501, video.getTimestamp()); // the account subscribes too
        assertTrue(video.getChannelTitle().startsWith("Recorded in one take"));
        assertTrue(video.getFileSize() > 0);

    }
}
