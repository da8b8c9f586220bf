/*
 * Drives the stream main screen's list, its player screen, the background notification and the
 * mini player under Robolectric, then checks what MyService and its static MediaPlayer end up
 * doing. Each test starts from StreamHost.open. It then either caches rows with playCached, so the
 * service plays local files, or registers URLs as playable media; next it taps a row and lets
 * StreamHost.player bring up the player screen. Assertions read the shadow player's data source,
 * the service state and the views. The files list maps row index to cached path, so files.get(i)
 * is the file of row i.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppHost.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player.stream.playerservice.MyService;
import com.mellerio.player2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The stream player (J15), background play (J16) and caching (J17), from the stream main screen's list. */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    /**
     * Runs after every test so the screens opened through AppHost are closed before the next
     * test's setUp opens its own.
     */
    @After
    public void tearDown() {
        AppHost.closeScreens();
    }
    /**
     * The main screen returned by StreamHost.open; it also serves as the Context for prefs and
     * managers, and as the source of started-activity intents.
     */
    private MainStreamOrangeActivity main;
    /**
     * The main screen's listView, whose adapter items are the OrangeVideoYoutube rows that the
     * tests cache, tap and compare by index.
     */
    private ListView music;
    /**
     * Filled by playCached in row order, so files.get(i) is row i's cached path; JUnit makes a new
     * instance per test, so it starts empty each time.
     */
    private final List<String> files = new ArrayList<String>();

    /**
     * StreamHost.open returns only once the list has at least one data row, so video(0) exists in
     * every test; video(1) and video(2) need that many rows.
     */
    @Before
    public void setUp() throws Exception {
        main = StreamHost.open();
        music = list(main, R.id.listView);
    }

    private OrangeVideoYoutube video(int row) {
        return (OrangeVideoYoutube) music.getAdapter().getItem(row);
    }

    /** Caches the first rows, taps the first, and returns the player it opened. */
    private ActivityController<StreamOrangeActivity> playCached(int rows) throws Exception {
        // Caching happens before the tap so each row has its download flag and file, and the
        // service plays the file instead of asking the resolver; playCached(3) leaves files
        // holding rows 0, 1 and 2.
        for (int i = 0; i < rows; i++)
            files.add(StreamHost.cache(video(i)));
        // The tap makes the main screen start the player activity; StreamHost.player picks up that
        // intent, shows the screen and waits until the service is playing or in ERROR.
        tap(music, 0);
        return StreamHost.player();
    }

    /**
     * Needs MyService.mediaPlayer to be non-null; the result is compared with
     * DataSource.toDataSource(path) to tell which file or URL is loaded.
     */
    private static DataSource playing() {
        return shadowOf(MyService.mediaPlayer).getDataSource();
    }

    private static void click(ActivityController<StreamOrangeActivity> player, int id) throws Exception {
        // step after the click lets work the click posted run before the caller asserts.
        player.get().findViewById(id).performClick();
        step();
    }

    @Test
    public void cachedVideoPlaysFromTheFile() throws Exception {
        ActivityController<StreamOrangeActivity> player = playCached(1);
        assertEquals(DataSource.toDataSource(files.get(0)), playing());
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals(video(0).getTitle(), ((TextView) player.get().findViewById(R.id.tvSongName)).getText().toString());
        // Both screens are also expected to register their receivers with RECEIVER_NOT_EXPORTED.
        for (Class<? extends Activity> screen : List.of(StreamOrangeActivity.class, MainStreamOrangeActivity.class))
            assertEquals(Context.RECEIVER_NOT_EXPORTED, receiverFlags(screen));
    }

    @Test
    public void uncachedVideoEndsInTheHint() throws Exception {
        // No row is cached here, so the service must go to the resolver, and that fails.
        tap(music, 0);
        ActivityController<StreamOrangeActivity> player = StreamHost.player();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.error_hint_1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The error leaves the player screen open with the hint dialog over it, and leaves the
        // service in ERROR.
        assertFalse(player.get().isFinishing());
        assertEquals(MyService.PlayerState.ERROR, StreamHost.service.getState());
    }

    @Test
    public void controlsPlayPauseNextPreviousShuffleRepeatSeekVolume() throws Exception {
        // Three rows are cached so next, previous and wrapping all land on playable files.
        ActivityController<StreamOrangeActivity> player = playCached(3);
        click(player, R.id.btnPlayPause);
        assertEquals(MyService.PlayerState.PAUSED, StreamHost.service.getState());
        assertFalse(MyService.mediaPlayer.isPlaying()); // the service pauses and starts the player as it is asked
        click(player, R.id.btnPlayPause);
        assertTrue(MyService.mediaPlayer.isPlaying());

        click(player, R.id.btnNext);
        assertEquals(DataSource.toDataSource(files.get(1)), playing());
        assertEquals(video(1).getTitle(), ((TextView) player.get().findViewById(R.id.tvSongName)).getText().toString());
        // Starting from row 1, the first previous goes to row 0 and the second wraps; with N data
        // rows the position becomes N - 1.
        click(player, R.id.btnPrev);
        click(player, R.id.btnPrev);
        assertEquals(dataRows(music) - 1, StreamHost.service.getPosition()); // wrapped to the last row
        // Next from the last row wraps to row 0, whose cached file plays again.
        click(player, R.id.btnNext);
        assertEquals(DataSource.toDataSource(files.get(0)), playing()); // and on to the first

        click(player, R.id.btnShuffle);
        assertTrue(StreamHost.service.isShuffle());
        click(player, R.id.btnShuffle);
        assertFalse(StreamHost.service.isShuffle());

        // Each tap on repeat is expected to step the stored mode from 0 through 1 and 2 and back
        // to 0.
        for (int mode : new int[] {1, 2, 0}) {
            click(player, R.id.btnRepeat);
            assertEquals(mode, SessionPrefs.getRepeatInt(main));
        }

        // Two one-second ticks let the progress bar take its max from the 60000 ms duration that
        // StreamHost.playable registered.
        StreamHost.run(2);
        SeekBar progress = (SeekBar) player.get().findViewById(R.id.skProgress);
        assertEquals(60000, progress.getMax());
        // The listener is read from the SeekBar's private field so a user's drag can be replayed:
        // start tracking, move to 30000, stop tracking.
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(progress, "mOnSeekBarChangeListener");
        seek.onStartTrackingTouch(progress);
        progress.setProgress(30000);
        seek.onStopTrackingTouch(progress);
        // until gives work the seek posted time to run before the position is read.
        until(() -> MyService.mediaPlayer.getCurrentPosition() >= 30000);
        assertTrue(String.valueOf(MyService.mediaPlayer.getCurrentPosition()), MyService.mediaPlayer.getCurrentPosition() >= 30000);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) player.get().findViewById(R.id.skVoice)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void progressKeepsADragThroughATickAndGoesOnAfterASeekWhilePaused() throws Exception {
        // A tick while the finger is down must not undo the drag, and a seek made while paused
        // must be where progress resumes from.
        ActivityController<StreamOrangeActivity> player = playCached(1);
        StreamHost.run(2);
        SeekBar progress = (SeekBar) player.get().findViewById(R.id.skProgress);
        SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(progress, "mOnSeekBarChangeListener");
        seek.onStartTrackingTouch(progress);
        progress.setProgress(30000);
        StreamHost.run(1); // a tick comes while the finger is still down
        seek.onStopTrackingTouch(progress);
        until(() -> MyService.mediaPlayer.getCurrentPosition() >= 30000);

        // Pauses playback, then seeks to 45000 while paused.
        click(player, R.id.btnPlayPause);
        seek.onStartTrackingTouch(progress);
        progress.setProgress(45000);
        seek.onStopTrackingTouch(progress);
        until(() -> MyService.mediaPlayer.getCurrentPosition() >= 45000);
        StreamHost.run(2); // ticks while paused
        click(player, R.id.btnPlayPause);
        StreamHost.run(2);
        // After two seconds of play, progress must be past 45000, which shows ticks picked up from
        // the seeked position.
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() > 45000);
    }

    @Test
    public void qualitySwitchesBetween720And360() throws Exception {
        OrangeVideoYoutube first = video(0);
        // Both URLs are registered with StreamHost.playable below so the shadow player accepts
        // them; the download URL is expected as 720P and the stream URL as 360P.
        String hd = "http://127.0.0.1:9/hd/" + first.getVideoId(), sd = "http://127.0.0.1:9/sd/" + first.getVideoId();
        // The URLs are set on the adapter's own item before the tap, so the service receives the
        // object carrying them.
        first.setDownloadUrl(hd);
        first.setStreamUrl(sd);
        StreamHost.playable(hd);
        StreamHost.playable(sd);
        tap(music, 0);
        ActivityController<StreamOrangeActivity> player = StreamHost.player();
        assertEquals(DataSource.toDataSource(hd), playing());
        click(player, R.id.btnQuality);
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.layoutQuality).getVisibility());
        click(player, R.id.btn360);
        assertEquals(DataSource.toDataSource(sd), playing());
        assertEquals("360P", ((Button) player.get().findViewById(R.id.btnQuality)).getText().toString());
        // Switching back to 720 reloads the download URL and sets the button label to match.
        click(player, R.id.btnQuality);
        click(player, R.id.btn720);
        assertEquals(DataSource.toDataSource(hd), playing());
        assertEquals("720P", ((Button) player.get().findViewById(R.id.btnQuality)).getText().toString());
    }

    @Test
    public void tabsShowInfoCommentsTheQueueAndRelatedVideosThatPlay() throws Exception {
        // The search is answered by the Replacement server, whose first result is NORTHERN_LIGHTS.
        ListView results = search(main, "Northern Lights");
        until(() -> dataRows(results) > 0);
        assertEquals(Replacement.NORTHERN_LIGHTS, ((OrangeVideoYoutube) results.getAdapter().getItem(0)).getVideoId());
        tap(results, 0);
        ActivityController<StreamOrangeActivity> player = StreamHost.player();
        // The page texts load asynchronously, so the test waits for two known texts before
        // checking all tab titles and contents.
        until(() -> texts(player.get()).containsAll(List.of("Harbor Lane Music", "This session is beautiful.")));
        List<String> texts = texts(player.get());
        for (String shown : new String[] {"Info", "Related", "Comment", "Playing", "Harbor Lane Music", "This session is beautiful.",
                "Harbor Lane - Northern Lights (Acoustic Session)"})
            assertTrue(shown + " in " + texts, texts.contains(shown));

        // tab index 2 holds comments, index 1 related videos and index 3 the queue.
        ListView comments = (ListView) tab(player.get(), 2).findViewById(R.id.lvComment);
        // The first comment page holds 25 rows; scrolling to the end loads the rest, and exactly
        // 30 shows no page was added twice.
        until(() -> dataRows(comments) == 25);
        scrollToEnd(comments);
        until(() -> dataRows(comments) > 25);
        assertEquals(30, dataRows(comments)); // each once
        assertEquals(0, comments.getFooterViewsCount()); // the last page came

        // Related videos exclude the playing video, and tapping one makes the whole related list
        // the service's queue.
        ListView related = (ListView) tab(player.get(), 1).findViewById(R.id.listView);
        until(() -> dataRows(related) > 0);
        List<String> relatedIds = ids(related);
        assertFalse(relatedIds.toString(), relatedIds.contains(Replacement.NORTHERN_LIGHTS)); // the video itself is left out
        // Row 1 is taken, not row 0, so the switch is to a different item than the list's first.
        OrangeVideoYoutube other = (OrangeVideoYoutube) related.getAdapter().getItem(1);
        tap(related, 1);
        until(() -> other.getVideoId().equals(StreamHost.service.getCurrentVideo().getVideoId()));
        assertEquals(relatedIds, ids((ListView) tab(player.get(), 3).findViewById(R.id.listView))); // the related list is the queue now
        assertEquals(other.getTitle(), ((TextView) player.get().findViewById(R.id.tvSongName)).getText().toString());
        View pages = player.get().findViewById(R.id.activity_stream_view_pager);
        until(() -> find(pages, view -> (view.getId() == R.id.layoutLoading || view.getId() == R.id.progressBar)
                && view.getVisibility() == View.VISIBLE).isEmpty()); // its pages have loaded before the next test
    }

    @Test
    public void menusAddShareClose() throws Exception {
        ActivityController<StreamOrangeActivity> player = playCached(2);
        // The player screen's own list shows the queue; tapping its row 1 switches playback to row
        // 1's cached file.
        ListView playing = list(player.get(), R.id.listView);
        tap(playing, 1);
        assertEquals(DataSource.toDataSource(files.get(1)), playing());

        // The add-to, setting and share actions below all act on row 1's video, which is now the
        // one playing.
        click(player, R.id.btnAddto);
        // choose picks the open dialog's item by its text.
        choose("Quick Playlist");
        PlaylistManager playlists = new PlaylistManager(main);
        // The video lands as the first entry of the playlist found by name.
        assertEquals(video(1).getVideoId(), new FavoriteManager(main).getPlaylistVideos(playlists.getPlaylistByName("Quick Playlist")).get(0).getVideoId());

        click(player, R.id.btnSetting);
        choose("Add to favorites");
        assertEquals(video(1).getVideoId(), new FavoriteManager(main).getAllFavorites().get(0).getVideoId());

        click(player, R.id.btnSetting);
        choose("Add to Youtube Account"); // signed out, so the sign-in screen opens
        assertEquals("com.mellerio.player.account.OrangeOAuthActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(player, R.id.btnShare);
        Intent chooser = shadowOf(player.get()).getNextStartedActivity();
        // Share starts a chooser whose wrapped intent carries text ending in the video's watch
        // link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("watch?v=" + video(1).getVideoId()));

        click(player, R.id.btnSetting);
        // Closing from the menu finishes the player; after the main screen comes back, its mini
        // player is GONE and the static MediaPlayer is null.
        choose("Close Player");
        assertTrue(player.get().isFinishing());
        // The lifecycle is driven by hand because Robolectric does not tear down a finishing
        // activity on its own.
        player.pause().stop().destroy();
        StreamHost.mainScreen.restart().resume();
        step();
        assertEquals(View.GONE, main.findViewById(R.id.framing).getVisibility());
        assertNull(MyService.mediaPlayer);
    }

    /**
     * Returns the first posted notification, or null when none is posted; the tests expect the
     * player notification to be the only one.
     */
    private static Notification notification() {
        NotificationManager manager = (NotificationManager) StreamHost.service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Sends the PendingIntent of the action at that index; the tests use 0 for previous, 1 for
     * play or pause, 2 for next and 3 for close.
     */
    private static void press(Notification notification, int action) throws Exception {
        notification.actions[action].actionIntent.send();
        step();
    }

    @Test
    public void backgroundNotificationActsOnTheService() throws Exception {
        // The HD setting is set to 1 in every test that checks the notification.
        SessionPrefs.setHd(main, 1);
        ActivityController<StreamOrangeActivity> player = playCached(3);
        // Stopping the player as Home does makes the service post its notification for the current
        // row.
        player.pause().stop(); // Home
        step();
        Notification shown = notification();
        assertEquals(video(0).getTitle(), shadowOf(shown).getContentTitle().toString());
        // The notification's content intent reopens StreamOrangeActivity.
        assertEquals(StreamOrangeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        press(shown, 2); // next
        assertEquals(DataSource.toDataSource(files.get(1)), playing());
        press(notification(), 0); // previous
        assertEquals(DataSource.toDataSource(files.get(0)), playing());
        press(notification(), 1); // pause
        assertEquals(MyService.PlayerState.PAUSED, StreamHost.service.getState());
        // After the pause, the middle action is retitled Play.
        assertEquals("Play", notification().actions[1].title.toString());
        assertFalse(MyService.mediaPlayer.isPlaying());
        // Close removes the notification, releases the MediaPlayer and finishes the player screen.
        press(notification(), 3); // close
        assertNull(notification());
        assertNull(MyService.mediaPlayer);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aPlayerReopenedFromTheNotificationWithoutItsListThenTheServiceDestroyed() throws Exception {
        SessionPrefs.setHd(main, 1);
        ActivityController<StreamOrangeActivity> player = playCached(2);
        // The player is destroyed, so the screen reopened from the notification's saved intent is
        // a new instance.
        player.pause().stop().destroy(); // Home, then the system reclaims the player
        AppHost.show(StreamOrangeActivity.class, shadowOf(notification().contentIntent).getSavedIntent());
        // Next still reaches row 1's file, so the queue is expected to be kept by the service and
        // not by the destroyed screen.
        press(notification(), 2); // next
        assertEquals(DataSource.toDataSource(files.get(1)), playing());

        // Destroying the main screen and then calling onDestroy on the service must release the
        // static MediaPlayer.
        StreamHost.mainScreen.destroy(); // unbinds and stops the service
        StreamHost.service.onDestroy(); // as the system then does
        assertNull(MyService.mediaPlayer);
    }

    @Test
    public void miniPlayerDragsAndReopensThePlayer() throws Exception {
        ActivityController<StreamOrangeActivity> player = playCached(2);
        // Next makes row 1 current, so the reopened player later has a known title and file to
        // check against.
        click(player, R.id.btnNext);
        StreamHost.back(player);
        View mini = main.findViewById(R.id.framing);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertTrue(MyService.mediaPlayer.isPlaying());

        // The drag moves the mini player's left margin by the drag's x offset, for example from
        // left to left - 100, and starts no activity, so it is not taken as a tap.
        int left = ((RelativeLayout.LayoutParams) mini.getLayoutParams()).leftMargin;
        drag(mini, -100, -100);
        assertEquals(left - 100, ((RelativeLayout.LayoutParams) mini.getLayoutParams()).leftMargin);
        assertNull(shadowOf(main).peekNextStartedActivity());

        // A tap reopens the player on the current track, row 1, which is still playing.
        tap(mini);
        ActivityController<StreamOrangeActivity> again = StreamHost.player();
        assertEquals(video(1).getTitle(), ((TextView) again.get().findViewById(R.id.tvSongName)).getText().toString());
        assertEquals(DataSource.toDataSource(files.get(1)), playing());
        assertTrue(MyService.mediaPlayer.isPlaying());
    }

    @Test
    public void exitDialogPlaysInBackground() throws Exception {
        SessionPrefs.setHd(main, 1);
        StreamHost.back(playCached(1));
        // Back on the main screen opens the exit dialog; its neutral button sends the user Home
        // while the notification stays up and playback goes on.
        main.onBackPressed();
        AppHost.press(AlertDialog.BUTTON_NEUTRAL); // Play in background
        assertEquals(Intent.CATEGORY_HOME, shadowOf(main).getNextStartedActivity().getCategories().iterator().next());
        assertNotNull(notification());
        assertTrue(MyService.mediaPlayer.isPlaying());
    }

    @Test
    public void downloadCachesTheHdLinkAndDeleteRemovesIt() throws Exception {
        // Turns the download setting on so the service may cache the video while it streams.
        SessionPrefs.setDownload(main, 1);
        // The local server answers every path with these 200000 zero bytes, and the cached file's
        // length is checked against that count.
        final byte[] body = new byte[200000];
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the hd link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            OrangeVideoYoutube first = video(0);
            String hd = "http://127.0.0.1:" + server.getAddress().getPort() + "/videoplayback?signature=1";
            first.setDownloadUrl(hd);
            StreamHost.playable(hd);
            tap(music, 0);
            ActivityController<StreamOrangeActivity> player = StreamHost.player();
            // On failure, the message shows the raw data source string.
            assertEquals(ReflectionHelpers.getField(playing(), "dataSource").toString(), DataSource.toDataSource(hd), playing());

            File cached = new File(StoragePaths.downloadDir + first.getVideoId() + ".mp4");
            // The cached path is registered first so the shadow player accepts the switch to the
            // file once the download completes.
            StreamHost.playable(cached.getPath());
            // The resolver (hidden) would start this once the hd link is known.
            ReflectionHelpers.callInstanceMethod(StreamHost.service, "startDownload",
                    ReflectionHelpers.ClassParameter.from(OrangeVideoYoutube.class, first));
            // When the download finishes, the service is expected to move playback from the hd
            // link to the cached file.
            until(() -> DataSource.toDataSource(cached.getPath()).equals(playing()));
            assertTrue(ShadowToast.showedToast("Start caching ..."));
            assertTrue(ShadowToast.showedToast("Cached complete"));
            assertEquals(body.length, cached.length());
            // The saved record's getCommentCount reads 1 after caching and 0 after deletion, and
            // both values are asserted.
            assertEquals(1, new FavoriteManager(main).getVideoById(first.getVideoId()).getCommentCount());
            assertEquals(DataSource.toDataSource(cached.getPath()), playing());

            click(player, R.id.btnSetting);
            choose("Delete cached file");
            // The deletion toast is awaited before the file and the record are checked.
            until(() -> ShadowToast.showedToast("This cached file has been deleted"));
            assertFalse(cached.exists());
            assertEquals(0, new FavoriteManager(main).getVideoById(first.getVideoId()).getCommentCount());
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
