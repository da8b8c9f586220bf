package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.playerservice.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The stream screen (isEnablePlayer 1) as a user meets it: opened with MyService bound, the
 * replacement server up and the stream resolver's fallback pointed at it; its drawer, menu, lists
 * and dialogs; and the media the host's MediaPlayer can play.
 */
final class StreamHost {
    static MyService service;
    static org.robolectric.android.controller.ActivityController<MainStreamOrangeActivity> mainScreen;

    /** A fresh start: server, database, service, player setting 1; the resolver's fallback stays local. */
    static MainStreamOrangeActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Replacement.reset();
        DbManager.getDatabase(app).close(); // the process-wide handle of an earlier test
        ReflectionHelpers.setStaticField(VideoDownloader.class, "instance", null); // holds an earlier test's app
        MyService.mediaPlayer = null;
        service = AppHost.startService();
        SessionPrefs.setEnablePlayer(app, 1);
        SessionPrefs.setInterstitialId(app, System.getProperty(ActionNames.SERVER_PROPERTY) + "get_video_info?video_id=");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "videoHeight", 720));
        mainScreen = Robolectric.buildActivity(MainStreamOrangeActivity.class).setup();
        AppHost.settle(20);
        return mainScreen.get();
    }

    /** The given ListView of the activity (its last one shown when several carry the id). */
    static ListView list(Activity activity, int id) {
        List<View> found = new ArrayList<View>();
        find(activity.getWindow().getDecorView(), id, found);
        return (ListView) found.get(found.size() - 1);
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown())
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Taps a row of a list, as a finger does. */
    static void tap(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppHost.settle(10);
    }

    /** Taps a drawer entry. */
    static void drawer(Activity activity, int listId, int position) throws Exception {
        tap((ListView) activity.findViewById(listId), position);
    }

    /** Picks an action-bar item. */
    static void menu(Activity activity, int id) throws Exception {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        activity.onOptionsItemSelected(item);
        AppHost.settle(5);
    }

    /** Opens the search page and submits a query in the action bar's search field; returns the results list. */
    static ListView search(Activity activity, String query) throws Exception {
        drawer(activity, com.mellerio.player2.R.id.listViewCollection, 0);
        ((android.support.v7.widget.SearchView) android.support.v4.view.MenuItemCompat.getActionView(
                shadowOf(activity).getOptionsMenu().findItem(com.mellerio.player2.R.id.actionSearch))).setQuery(query, true);
        AppHost.settle(15);
        return list(activity, com.mellerio.player2.R.id.listViewVideo);
    }

    /** Opens a row's option menu (its btnOption). */
    static void rowMenu(ListView list, int position, int buttonId) throws Exception {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(buttonId).performClick();
        AppHost.settle(2);
    }

    /** Picks an item of the latest list dialog. */
    static void choose(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        AppHost.settle(5);
    }

    /** Presses a button of the latest dialog. */
    static void press(int whichButton) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        AppHost.settle(5);
    }

    /** Types into the latest dialog's text field. */
    static void type(String text) {
        List<View> fields = new ArrayList<View>();
        findType(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.EditText.class, fields);
        ((android.widget.EditText) fields.get(0)).setText(text);
    }

    private static void findType(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findType(((ViewGroup) view).getChildAt(i), type, found);
    }

    static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Makes a video cached: stored with the download flag and its file in the download dir, playable. */
    static String cache(OrangeVideoYoutube video) throws Exception {
        FavoriteManager store = new FavoriteManager(RuntimeEnvironment.getApplication());
        store.saveVideo(video);
        store.updateVideoPosition(video, 1);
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
                Robolectric.buildActivity(com.mellerio.player.stream.activity.StreamOrangeActivity.class, next).setup();
        mainScreen.pause().stop();
        AppHost.settle(20);
        return player;
    }

    /** Back from the player: it finishes and the main screen comes back. */
    static void back(org.robolectric.android.controller.ActivityController<?> player) throws Exception {
        player.get().onBackPressed();
        player.pause().stop().destroy();
        mainScreen.restart().resume();
        AppHost.settle(10);
    }

    /** Lets the clock run, so timed work (progress ticks) happens. */
    static void run(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            AppHost.settle(2);
        }
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE,
            NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
}
