/*
 * Covers the rules underneath the main screen's features, end to end against the Replacement
 * server, using AppHost's user actions and MainScreen's open, start, signIn, playing and ended
 * helpers. Each test opens a fresh main screen, and tearDown closes every screen afterwards. The
 * paging checks scroll to the end a second time, sleep briefly and wait for loading to finish, so
 * that an extra page fetched past the last one would have time to appear before the count is
 * asserted. Screens recreated from saved state go through restored(), which waits for the new
 * screen's first rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppHost.*;
import static unnamed.MainScreen.*;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The rules the main screen's jobs rest on: where paging ends, a start from saved state, refused names, work waiting for sign-in, the view switch, the play order. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

    @After
    public void tearDown() {
        AppHost.closeScreens();
    }

    @Test
    public void exitAfterTheNetworkReturnsClosesTheScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The screen starts with no network, and the network is restored before back is pressed,
        // so the exit dialog is reached with connectivity back; Exit must still finish the screen.
        OrangeMainActivity activity = AppHost.show(OrangeMainActivity.class, null).get(); // an offline start
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.onBackPressed();
        choose("Exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagingStopsAtTheLastPageAndTheLoadingRowPlaysNothing() throws Exception {
        OrangeMainActivity activity = open();
        ListView category = list(activity, R.id.listView);
        // Position 20 is the row after the first page of 20 videos; tapping it must leave the
        // title "Music" and the player on its idle text "Video player".
        tap(category, 20); // the loading row
        assertEquals("Music", title(activity));
        assertEquals("Video player", playing(activity));
        scrollToEnd(category);
        // 26 is the category's full count. The second scrollToEnd, together with the sleep and the
        // loaded wait, must add nothing.
        until(() -> videos(category).size() == 26);
        scrollToEnd(category);
        Thread.sleep(300);
        until(() -> loaded(activity));
        assertEquals(26, videos(category).size());

        // Search results page the same way: 20 first, then 5 more for 25 in all, and nothing after
        // that.
        ListView results = search(activity, "session");
        until(() -> videos(results).size() == 20);
        scrollToEnd(results);
        until(() -> videos(results).size() == 25);
        scrollToEnd(results);
        Thread.sleep(300);
        until(() -> loaded(activity));
        assertEquals(25, videos(results).size());
    }

    @Test
    public void aPlaylistOrChannelOpenWhenTheSystemEndsTheAppComesBack() throws Exception {
        OrangeMainActivity activity = open();
        // The first pass opens a playlist result (VideoStream items) and the second a channel
        // result (VideoInfo items), then each recreates the screen from saved state. activity is
        // reassigned so that the next pass and the sign-in act on the restored screen.
        for (Class<?> kind : new Class<?>[] {VideoStream.class, VideoInfo.class}) { // a playlist, a channel
            ListView results = search(activity, "session");
            activity.findViewById(kind == VideoStream.class ? R.id.button_playlists : R.id.button_channels).performClick();
            // The item type is part of the wait, so rows left over from the previous filter cannot
            // end it early.
            until(() -> dataRows(results) > 0 && kind.isInstance(results.getAdapter().getItem(0)));
            tap(results, 0);
            activity = restored(activity);
        }
        signIn(activity);
        drawer(activity, R.id.listViewAcc, 4); // Subscriptions
        ListView channels = list(activity, R.id.listView);
        until(() -> dataRows(channels) > 0);
        tap(channels, 0);
        // The returned screen is not used; the call matters only for its wait that the restored
        // screen shows rows.
        restored(activity);
    }

    /** Restored from its saved state, the screen starts on its first page. */
    private static OrangeMainActivity restored(OrangeMainActivity activity) throws Exception {
        OrangeMainActivity restored = restore(activity);
        // The wait checks child views, not only that the list exists, so a list that is present
        // but not yet filled does not end it.
        until(() -> list(restored, R.id.listView) != null && list(restored, R.id.listView).getChildCount() > 0);
        return restored;
    }

    @Test
    public void emptyAndTakenPlaylistNamesAreRefusedInEveryDialog() throws Exception {
        OrangeMainActivity activity = open();
        ListView music = list(activity, R.id.listView);
        option(music, 0, "Add to playlist");
        press(AlertDialog.BUTTON_POSITIVE); // New Playlist
        // A name made only of spaces is refused with the same "not null" message as an empty one.
        name("  ");
        assertEquals("Fail! Playlist name is not null", ShadowToast.getTextOfLatestToast());
        option(music, 0, "Add to playlist");
        press(AlertDialog.BUTTON_POSITIVE);
        // "Quick Playlist" exists from the first open, so reusing its name is refused here and in
        // the player's menu below.
        name("Quick Playlist");
        assertEquals("Fail! Playlist name is exists", ShadowToast.getTextOfLatestToast());
        tap(music, 0);
        until(() -> !playing(activity).equals("Video player"));
        menu(activity, R.id.actionAddToPlaylist);
        press(AlertDialog.BUTTON_POSITIVE);
        name("Quick Playlist");
        assertEquals("Fail! Playlist name is exists", ShadowToast.getTextOfLatestToast());
        // After every refusal only the default playlist remains, still with no videos.
        assertEquals("{Quick Playlist=0}", counts(playlistsPage(activity)));

        signIn(activity);
        drawer(activity, R.id.listViewAcc, 3); // My Playlists
        menu(activity, R.id.actionNew);
        name("");
        assertEquals("Fail! Playlist name is not null", ShadowToast.getTextOfLatestToast());
        // The account still has its 2 playlists, so the refused empty name created nothing on the
        // server.
        assertEquals(2, new YouTubeHelper(activity).loadPlaylists().size());
    }

    private static ListView playlistsPage(OrangeMainActivity activity) throws Exception {
        activity.onBackPressed(); // the mini player
        // Collection row 1 is the local Playlist page.
        drawer(activity, R.id.listViewCollection, 1);
        ListView playlists = list(activity, R.id.listView);
        until(() -> playlists.getCount() > 0);
        return playlists;
    }

    @Test
    public void whatWaitsForSignInIsDoneAfterIt() throws Exception {
        OrangeMainActivity activity = open();
        ListView music = list(activity, R.id.listView);
        // Signed out, this row action opens the sign-in screen instead of adding the video.
        option(music, 0, "Add to Youtube Account");
        assertEquals(OrangeOAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signIn(activity);
        // The wait is for a dialog with a list, the account's playlists, so the add that was
        // waiting resumes only after sign-in.
        until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        choose("Road Trip Mix");
        until(() -> "Add video successed".equals(ShadowToast.getTextOfLatestToast()));
        // Road Trip Mix starts with 4 videos, so 5 shows the waiting add reached the server.
        assertEquals(5, new YouTubeHelper2(activity).getVideosByPlaylist(Replacement.ROAD_TRIP_MIX).size());

        drawer(activity, R.id.listViewAcc, 5); // Logout
        press(AlertDialog.BUTTON_POSITIVE);
        tap(music, 3);
        // After logout the like on the Info tab asks for sign-in; the like must still be applied
        // after tasksDone lets the page's other loads finish first.
        View info = tab(activity, 0);
        until(() -> info.findViewById(R.id.scrollView).isShown());
        info.findViewById(R.id.layoutLike).performClick();
        press(AlertDialog.BUTTON_POSITIVE); // sign in
        assertEquals(OrangeOAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tasksDone(); // the page's loads end while the user is on the sign-in screen
        signIn(activity);
        until(() -> info.findViewById(R.id.btLike).isSelected());

        // The second round repeats the like on a newly started screen whose Info tab was created
        // while signed in, and then signed out.
        OrangeMainActivity later = start(); // its Info tab begins signed in
        drawer(later, R.id.listViewAcc, 5); // Logout
        press(AlertDialog.BUTTON_POSITIVE);
        tap(list(later, R.id.listView), 4);
        View again = tab(later, 0);
        until(() -> again.findViewById(R.id.scrollView).isShown());
        again.findViewById(R.id.layoutLike).performClick();
        press(AlertDialog.BUTTON_POSITIVE); // sign in
        tasksDone(); // the page's loads end while the user is on the sign-in screen
        signIn(later);
        until(() -> again.findViewById(R.id.btLike).isSelected());
    }

    @Test
    public void aSwitchedFilterShowsItsOwnResultsWhateverLandsMeanwhile() throws Exception {
        OrangeMainActivity activity = open();
        ListView results = search(activity, "the");
        until(() -> loaded(activity));
        // The private searchFragment field is read by reflection and passed to AppHost's helper
        // together with the results list.
        switchFiltersAsResultsLand(activity, ReflectionHelpers.getField(activity, "searchFragment"), results);
    }

    @Test
    public void theListGridSwitchHoldsOnEveryPage() throws Exception {
        OrangeMainActivity activity = open();
        menu(activity, R.id.actionSort);
        // actionSort switches to grid adapters. Each page opened afterwards uses its own grid
        // adapter, and switching back gives each page its list adapter.
        assertTrue(shown(list(activity, R.id.listView)) instanceof SmallVideoAdapter);
        drawer(activity, R.id.listViewCollection, 2);
        assertTrue(shown(list(activity, R.id.listViewVideo)) instanceof SmallVideoListAdapter);
        drawer(activity, R.id.listViewCollection, 3);
        assertTrue(shown(list(activity, R.id.listViewVideo)) instanceof SmallVideoAdapter3);
        menu(activity, R.id.actionSort);
        assertTrue(shown(list(activity, R.id.listViewVideo)) instanceof VideoListAdapter);
        drawer(activity, R.id.listViewCollection, 2);
        assertTrue(shown(list(activity, R.id.listViewVideo)) instanceof FavoriteVideoAdapter);
    }

    @Test
    public void repeatAndShuffleDecideWhatPlaysNext() throws Exception {
        OrangeMainActivity activity = open();
        ListView music = list(activity, R.id.listView);
        // queue holds the list's video ids in their listed order.
        List<String> queue = ids(music);
        // Starting on the last video makes the next end test the wrap back to the first.
        tap(music, queue.size() - 1);
        until(() -> playing(activity).equals(queue.get(queue.size() - 1)));
        ended(activity);
        until(() -> playing(activity).equals(queue.get(0))); // the end of the list goes on from its start
        // Previous on the first video wraps round to the last.
        menu(activity, R.id.actionPrevious);
        until(() -> playing(activity).equals(queue.get(queue.size() - 1)));

        menu(activity, R.id.actionRepeat);
        ended(activity);
        until(() -> playing(activity).equals(queue.get(queue.size() - 1)));
        menu(activity, R.id.actionNext); // repeat holds only at the end of a video
        until(() -> playing(activity).equals(queue.get(0)));

        menu(activity, R.id.actionShuffle);
        ended(activity);
        // With repeat and shuffle both on, the end of a video replays it, so repeat takes
        // precedence.
        until(() -> playing(activity).equals(queue.get(0))); // repeat before shuffle
        menu(activity, R.id.actionRepeat);
        // A second repeat toggle turns repeat off and leaves shuffle on.
        assertEquals("Repeat OFF", ShadowToast.getTextOfLatestToast());
        int inOrder = 0;
        // Over eight ends, inOrder counts the steps that went to the next index; a step from the
        // last video gives size, which never matches, so only forward moves within the list count.
        for (int i = 0; i < 8; i++) {
            String before = playing(activity);
            ended(activity);
            until(() -> queue.contains(playing(activity)));
            // Idling the main looper lets posted work finish before the playing index is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (queue.indexOf(playing(activity)) == queue.indexOf(before) + 1)
                inOrder++;
        }
        // A shuffled pick can land on the next video by chance, so the check only requires that
        // not all eight steps did.
        assertNotEquals(8, inOrder);
    }
}
