package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerio.player.OrangeSplashActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.playerservice.MyService;
import com.mellerio.player.widget.PagerSlidingTabStrip;
import com.mellerio.player2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The host's part that Robolectric leaves out: the player service bound and started for real, the
 * launcher started and touched as a user would, and what a screen shows; and what a user does on
 * any screen (drawer, action bar, rows, tabs, dialogs), with waits for what it brings.
 */
final class AppHost {
    private static MyService service;
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Starts an activity as the system would; closeScreens takes it down after the test. */
    static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Destroys the screens a test left open, so its threads' late work finds no views in the next test. */
    static void closeScreens() {
        for (ActivityController<?> screen : screens)
            if (!screen.get().isDestroyed())
                screen.destroy();
        screens.clear();
    }

    /**
     * The system ends the app behind the screen, then starts the screen again from its saved state;
     * an exception on any of its threads meanwhile would end the app again.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T restore(T activity) throws InterruptedException {
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        Bundle state = new Bundle();
        for (ActivityController<?> screen : screens)
            if (screen.get() == activity)
                screen.pause().stop().saveInstanceState(state).destroy();
        ActivityController<T> again = Robolectric.buildActivity((Class<T>) activity.getClass()).setup(state);
        screens.add(again);
        settle(10);
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertTrue(crashes.toString(), crashes.isEmpty());
        return again.get();
    }

    /** Creates MyService and hands its binder to whoever binds to it. */
    static MyService startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent(app, MyService.class)));
        return service;
    }

    /** Lets the app's threads finish, the main looper run what they post, and started services start. */
    static void settle(int tenthsOfSeconds) throws InterruptedException {
        for (int i = 0; i < tenthsOfSeconds; i++) {
            Thread.sleep(100);
            step();
        }
    }

    /** Runs what the main looper holds, starts the services asked for, and runs what they posted. */
    static void step() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (service != null && MyService.class.getName().equals(started.getComponent().getClassName()))
                service.onStartCommand(started, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and waits until it has dropped its loading dialog. */
    static Activity launch() throws InterruptedException {
        Activity splash = show(OrangeSplashActivity.class, null).get();
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return splash;
    }

    /** Touches the middle of the screen once; starts the screen it opened, if any. */
    static Activity touch(Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        float x = window.getWidth() / 2f, y = window.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return startNext(activity);
    }

    /** Starts the activity the given one asked for, as the system would; null when it asked for none. */
    @SuppressWarnings("unchecked")
    static Activity startNext(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null)
            return null;
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity opened = show(screen, next).get();
        step();
        return opened;
    }

    /** The flags the screen's own receiver was registered with (RECEIVER_NOT_EXPORTED: only the app's broadcasts reach it). */
    static int receiverFlags(Class<? extends Activity> screen) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (registered.broadcastReceiver.getClass().getEnclosingClass() == screen)
                return registered.flags;
        throw new AssertionError("no receiver of " + screen.getSimpleName());
    }

    /** The texts of the window's visible views, top to bottom. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        for (View shown : find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0))
            texts.add(((TextView) shown).getText().toString());
        return texts;
    }

    // What a user does on any screen: the drawer, the action bar, list rows, dialogs; then waits for what they bring.

    /** Runs the app's threads, the main looper and started services until what is awaited is there (at most 20 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            step();
        }
        assertTrue("waited 20 s", done.getAsBoolean());
    }

    /** Waits until none of the app's BackgroundTasks runs, then runs what they posted. */
    static void tasksDone() throws InterruptedException {
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof BackgroundTask));
        step();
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
    static void home(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        animate(activity);
    }

    /** Opens the drawer with the home button and taps the row of one of its lists. */
    static void drawer(Activity activity, int listId, int position) throws InterruptedException {
        home(activity);
        tap((ListView) activity.findViewById(listId), position);
        animate(activity);
    }

    /** Chooses an action-bar item, as the action bar hands it over. */
    static void menu(Activity activity, int itemId) throws InterruptedException {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(itemId));
        step();
    }

    /** Opens the search page from the drawer, types the query into the action bar's search box and submits it; gives the results list. */
    static ListView search(Activity activity, String query) throws InterruptedException {
        drawer(activity, R.id.listViewCollection, 0);
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.actionSearch);
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
        step();
        return list(activity, R.id.listViewVideo);
    }

    /** Taps a list row. */
    static void tap(ListView list, int position) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        step();
    }

    /** A finger touches the view and lifts at once. */
    static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 400, 0));
        step();
    }

    /** A finger moves the view by dx, dy and holds a moment before it lifts (a drag, not a tap). */
    static void drag(View view, int dx, int dy) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200 + dx, 400 + dy, 0));
        Thread.sleep(300);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 350, MotionEvent.ACTION_UP, 200 + dx, 400 + dy, 0));
    }

    /** Taps a tab of a player (0 Info, 1 Related, 2 Comment, 3 Playing) and gives the page's view. */
    static View tab(Activity activity, int index) {
        View window = activity.getWindow().getDecorView();
        ViewGroup strip = (ViewGroup) find(window, view -> view instanceof PagerSlidingTabStrip && view.isShown()).get(0);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        step();
        ViewPager pager = (ViewPager) find(window, view -> view instanceof ViewPager && view.isShown()).get(0);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Switches the search page's filter from Playlists to Channels, Views and Playlists again, each
     * time as the running search has its answer, not yet shown (the main looper has not run); then
     * waits for the playlists.
     */
    static void switchFiltersAsResultsLand(Activity activity, Object searchPage, ListView results) throws Exception {
        activity.findViewById(R.id.button_playlists).performClick();
        for (int button : new int[] {R.id.button_channels, R.id.button_viewcount, R.id.button_playlists}) {
            ((Thread) ReflectionHelpers.getField(searchPage, "searchTask")).join();
            activity.findViewById(button).performClick();
            step();
        }
        until(() -> shown(results) instanceof PlaylistSearchAdapter2 && dataRows(results) > 0);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The shown ListView with the id (the last one, on top, when several carry it); null when none is shown. */
    static ListView list(Activity activity, int id) {
        List<View> found = find(activity.getWindow().getDecorView(), view -> view.getId() == id && view.isShown());
        return found.isEmpty() ? null : (ListView) found.get(found.size() - 1);
    }

    /** The views of the tree that match, top to bottom. */
    static List<View> find(View view, Predicate<View> match) {
        List<View> found = new ArrayList<View>();
        if (match.test(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), match));
        return found;
    }

    /** The adapter behind a list's rows (under its loading row, if any). */
    static ListAdapter shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The list's rows, less its header and loading rows. */
    static int dataRows(ListView list) {
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Whether the page on top has finished loading (its loading view is gone). */
    static boolean loaded(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.root);
        View loading = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.layoutLoading);
        return loading == null || loading.getVisibility() == View.GONE;
    }

    static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps the option button of a list row and chooses an item of the menu it shows. */
    static void option(ListView list, int position, String item) throws InterruptedException {
        list.getAdapter().getView(position, null, list).findViewById(R.id.btnOption).performClick();
        choose(item);
    }

    /** Chooses an item of the list dialog shown last. */
    static void choose(String item) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        List<String> all = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++)
            all.add(String.valueOf(items.getItemAtPosition(i)));
        if (!all.contains(item))
            throw new AssertionError(item + " not in " + all);
        shadowOf(dialog).clickOnItem(all.indexOf(item));
        step();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        step();
    }

    /** Types a name into the text field of the dialog shown last and presses its OK button. */
    static void name(String name) throws InterruptedException {
        View window = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) find(window, view -> view instanceof EditText).get(0)).setText(name);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    // What a list holds.

    /** One field of each row of the given kind that the list's adapter holds. */
    static <T> List<String> rows(ListView list, Class<T> kind, Function<T, String> field) {
        List<String> values = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (kind.isInstance(list.getAdapter().getItem(i)))
                values.add(field.apply(kind.cast(list.getAdapter().getItem(i))));
        return values;
    }

    /** The account playlists' names. */
    static List<String> names(ListView playlists) {
        return rows(playlists, VideoStream.class, VideoStream::getUrl);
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

    static List<String> ids(ListView list) {
        return rows(list, OrangeVideoYoutube.class, OrangeVideoYoutube::getVideoId);
    }

    /** The titles the list's adapter holds. */
    static List<String> videos(ListView list) {
        return rows(list, OrangeVideoYoutube.class, OrangeVideoYoutube::getTitle);
    }
}
