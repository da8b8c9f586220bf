package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The main screen (isEnablePlayer 0) driven as a user drives it: drawer, action bar, list taps, dialogs. */
final class MainScreen {

    /** Opens the main screen with the replacement server up and waits for its first category page. */
    static OrangeMainActivity open() throws Exception {
        Replacement.reset();
        DbManager.getDatabase(RuntimeEnvironment.getApplication()).close(); // an earlier test's handle
        return start();
    }

    /** Starts the main screen again (the server as it is) and waits for its first category page. */
    static OrangeMainActivity start() throws Exception {
        final OrangeMainActivity activity = Robolectric.buildActivity(OrangeMainActivity.class).setup().get();
        until(() -> list(activity, R.id.listView) != null && list(activity, R.id.listView).getChildCount() > 0);
        return activity;
    }

    /** Runs the main looper until the app's threads have brought what is awaited (at most 10 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited 10 s", done.getAsBoolean());
    }

    /** Lets slides (the drawer) run to their end: the window draws its frames as time passes. */
    static void animate(Activity activity) {
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    /** Opens (or closes) the drawer with the home button. */
    static void home(OrangeMainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        animate(activity);
    }

    /** Opens the drawer with the home button and taps the row of one of its lists. */
    static void drawer(OrangeMainActivity activity, int listId, int position) {
        home(activity);
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        animate(activity);
    }

    /** Chooses an action-bar item, as the action bar hands it over. */
    static void menu(OrangeMainActivity activity, int itemId) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list row. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The list of the page on top in the content area (not the player's tabs). */
    static ListView list(Activity activity, int id) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.root);
        return content.getChildCount() == 0 ? null : (ListView) content.getChildAt(content.getChildCount() - 1).findViewById(id);
    }

    /** Types the query into the action bar's search box and submits it. */
    static void search(OrangeMainActivity activity, String query) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.actionSearch);
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
    }

    /** Whether the page on top has finished loading (its loading view is gone). */
    static boolean loaded(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.root);
        View loading = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.layoutLoading);
        return loading == null || loading.getVisibility() == View.GONE;
    }

    /** Signs the catalogue's account in as the sign-in screen ends it, and waits for the drawer to show it. */
    static void signIn(final OrangeMainActivity activity) throws Exception {
        final String token = Replacement.signIn(activity).getString("access_token");
        new Thread(() -> TokenSaver.save(activity, token)).start();
        until(() -> ((ListView) activity.findViewById(R.id.listViewAcc)).getCount() == 6);
    }

    /** The video the player stand-in shows. */
    static String playing(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.youtube_fragment)).getChildAt(0)).getText().toString();
    }

    /** Taps a tab of the player (0 Info, 1 Related, 2 Comment, 3 Playing) and gives the page's view. */
    static View tab(Activity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static String title(OrangeMainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps the option button of a list row and chooses an item of the menu it shows. */
    static void option(ListView list, int position, String item) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.btnOption).performClick();
        choose(item);
    }

    /** Types a name into the name dialog shown last and presses its OK button. */
    static void name(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        ((EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(0))).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the list dialog shown last. */
    static void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (item.equals(items.getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(item + " not in " + dialog);
    }

    static List<String> names(ListView playlists) {
        List<String> names = new ArrayList<>();
        for (int i = 0; playlists.getAdapter() != null && i < playlists.getAdapter().getCount(); i++)
            if (playlists.getAdapter().getItem(i) instanceof VideoStream)
                names.add(((VideoStream) playlists.getAdapter().getItem(i)).getUrl());
        return names;
    }

    static String counts(ListView playlists) {
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (int i = 0; i < playlists.getCount(); i++)
            counts.put(((Playlist2) playlists.getItemAtPosition(i)).getTitle(), ((Playlist2) playlists.getItemAtPosition(i)).getVideoCount());
        return counts.toString();
    }

    static int positionOf(ListView playlists, String title) {
        for (int i = 0; i < playlists.getCount(); i++)
            if (((Playlist2) playlists.getItemAtPosition(i)).getTitle().equals(title))
                return i;
        return -1;
    }

    /** The player library reports the end of the video. */
    static void ended(OrangeMainActivity activity) {
        ((PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framePlaying)).onVideoEnded();
    }

    /** A finger moves the view by dx, dy. */
    static void drag(View view, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200 + dx, 400 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200 + dx, 400 + dy, 0));
    }

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof OrangeVideoYoutube)
                ids.add(((OrangeVideoYoutube) list.getAdapter().getItem(i)).getVideoId());
        return ids;
    }

    /** The titles the list's adapter holds. */
    static List<String> videos(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof OrangeVideoYoutube)
                titles.add(((OrangeVideoYoutube) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }
}
