package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.playerservice.MyService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The stream screen (isEnablePlayer 1) as a user meets it: opened with MyService bound, the
 * replacement server up and the stream resolver's fallback pointed at it; its player; and the media
 * the host's MediaPlayer can play (the user's actions are AppHost's).
 */
final class StreamHost {
    static MyService service;
    static org.robolectric.android.controller.ActivityController<MainStreamOrangeActivity> mainScreen;

    /** A fresh start: server, database, service, player setting 1; the resolver's fallback stays local. */
    static MainStreamOrangeActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Replacement.reset();
        ReflectionHelpers.setStaticField(VideoDownloader.class, "instance", null); // holds an earlier test's app
        MyService.mediaPlayer = null;
        service = AppHost.startService();
        SessionPrefs.setEnablePlayer(app, 1);
        SessionPrefs.setInterstitialId(app, System.getProperty(ActionNames.SERVER_PROPERTY) + "get_video_info?video_id=");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "videoHeight", 720));
        mainScreen = AppHost.show(MainStreamOrangeActivity.class, null);
        AppHost.until(() -> AppHost.list(mainScreen.get(), com.mellerio.player2.R.id.listView) != null
                && AppHost.dataRows(AppHost.list(mainScreen.get(), com.mellerio.player2.R.id.listView)) > 0);
        return mainScreen.get();
    }

    /** Makes a video cached: stored with the download flag and its file in the download dir, playable. */
    static String cache(OrangeVideoYoutube video) throws Exception {
        FavoriteManager store = new FavoriteManager(RuntimeEnvironment.getApplication());
        store.saveVideo(video);
        store.updateDownload(video, 1);
        File file = new File(StoragePaths.downloadDir + video.getVideoId() + ".mp4");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        playable(file.getPath());
        return file.getPath();
    }

    /** Registers a media source with the host's MediaPlayer: a one-minute video. */
    static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Starts the player the main screen asked for, as the system does: the player comes up, then the main screen stops. */
    static org.robolectric.android.controller.ActivityController<com.mellerio.player.stream.activity.StreamOrangeActivity> player()
            throws Exception {
        android.content.Intent next = shadowOf(mainScreen.get()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.mellerio.player.stream.activity.StreamOrangeActivity> player =
                AppHost.show(com.mellerio.player.stream.activity.StreamOrangeActivity.class, next);
        mainScreen.pause().stop();
        AppHost.until(() -> service.getState() == MyService.PlayerState.ERROR // the resolver fails on a thread of the service
                || service.getState() == MyService.PlayerState.STARTED && MyService.mediaPlayer.isPlaying());
        return player;
    }

    /** Back from the player: it finishes and the main screen comes back. */
    static void back(org.robolectric.android.controller.ActivityController<?> player) throws Exception {
        player.get().onBackPressed();
        player.pause().stop().destroy();
        mainScreen.restart().resume();
        AppHost.step();
    }

    /** Lets the clock run, so timed work (progress ticks) happens. */
    static void run(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            AppHost.step();
        }
    }
}
