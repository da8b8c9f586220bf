/*
 * Tests MyService's playback rules directly, with no player screen involved. setUp opens the
 * stream screen to get a bound service, caches three videos so each plays from its own file, and
 * gives them to the service as its list. Tests then call playSongAt, playNext, pause and play,
 * fire the shadow player's completion and error listeners, and read position, state and data
 * source.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.playerservice.MyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The rules the stream player rests on: what a track's end, shuffle, and the cache lead to. */
@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest {

    /**
     * Closes the screens opened through AppHost after every test.
     */
    @After
    public void tearDown() {
        AppHost.closeScreens();
    }
    /**
     * The service bound by StreamHost.open.
     */
    private MyService service;
    private final ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>();
    private final ArrayList<String> files = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StreamHost.open();
        service = StreamHost.service;
        // Positions 0 to 2 match rule-a to rule-c, and files.get(i) is each one's cached file.
        for (String id : new String[] {"rule-a", "rule-b", "rule-c"}) {
            OrangeVideoYoutube video = new OrangeVideoYoutube();
            video.setVideoId(id);
            video.setTitle("Title " + id);
            list.add(video);
            files.add(StreamHost.cache(video));
        }
        // Replaces the list the main screen gave the service, so positions refer to the three rule
        // videos.
        service.setVideoList(list);
    }

    private void playAt(int position) throws Exception {
        service.playSongAt(position);
        AppHost.step();
    }

    private static DataSource playing() {
        return shadowOf(MyService.mediaPlayer).getDataSource();
    }

    /**
     * Simulates a track ending by firing the completion listener, then lets the work it posts run.
     */
    private void ends() throws Exception {
        shadowOf(MyService.mediaPlayer).invokeCompletionListener();
        AppHost.step();
    }

    @Test
    public void aTrackEndRepeatsOneOrGoesOnAndWraps() throws Exception {
        // Repeat 1 replays position 1; repeat 0 moves 1 to 2; repeat 2 wraps 2 to 0, reloading
        // file 0.
        SessionPrefs.setRepeatInt(service, 1);
        playAt(1);
        ends();
        assertEquals(1, service.getPosition());
        assertEquals(DataSource.toDataSource(files.get(1)), playing());

        SessionPrefs.setRepeatInt(service, 0);
        ends();
        assertEquals(2, service.getPosition());
        SessionPrefs.setRepeatInt(service, 2);
        ends();
        assertEquals(0, service.getPosition());
        assertEquals(DataSource.toDataSource(files.get(0)), playing());
    }

    @Test
    public void aFailedTrackDoesNotGoOnAtItsEnd() throws Exception {
        playAt(0);
        // A player error on track 0 leaves both the position and the data source unchanged.
        shadowOf(MyService.mediaPlayer).invokeErrorListener(1, -1004);
        AppHost.step();
        assertEquals(0, service.getPosition());
        assertEquals(DataSource.toDataSource(files.get(0)), playing());
    }

    /**
     * Counts the broadcasts with the reload action among those sent since the last clear.
     */
    private static int reloads() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("action.media.controller.ui.reloaded".equals(sent.getAction()))
                count++;
        return count;
    }

    @Test
    public void aPauseAndAPlayAtOnceLeaveThePlayerPlaying() throws Exception {
        playAt(0);
        AppHost.until(() -> MyService.mediaPlayer.isPlaying());
        // Cleared so that only broadcasts caused by the pause and play below are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        service.pause();
        service.play();
        AppHost.until(() -> reloads() >= 2); // both have reached the player
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals(MyService.PlayerState.STARTED, service.getState());
    }

    @Test
    public void shuffleDrawsAnyTrackOfTheList() throws Exception {
        playAt(0);
        service.setShuffle(true);
        Set<Integer> drawn = new HashSet<Integer>();
        // Twelve draws over three tracks should give more than one distinct position, all within 0
        // to 2.
        for (int i = 0; i < 12; i++) {
            service.playNext();
            drawn.add(service.getPosition());
        }
        AppHost.step();
        assertTrue(drawn.toString(), drawn.size() > 1 && drawn.size() <= 3);
        for (int position : drawn)
            assertTrue(position >= 0 && position < 3);
    }

    @Test
    public void theFilePlaysOnlyWhenFlaggedAndPresent() throws Exception {
        // Row 1 keeps its flag but loses its file, and row 2 keeps its file but loses its flag;
        // both go to the resolver, which fails, while row 0 still plays its file.
        new File(files.get(1)).delete();
        new FavoriteManager(service).updateDownload(list.get(2), 0);
        for (int position : new int[] {1, 2}) {
            playAt(position);
            AppHost.until(() -> service.getState() == MyService.PlayerState.ERROR);
            assertNull(playing()); // asked the resolver instead, which fails
            assertEquals(MyService.PlayerState.ERROR, service.getState());
        }
        playAt(0);
        assertEquals(DataSource.toDataSource(files.get(0)), playing());
    }
}
