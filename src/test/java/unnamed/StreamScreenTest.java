/*
 * Drives the stream main screen under Robolectric the way a user would and checks what each step
 * leaves on screen, in stored lists, in toasts or in the intents it starts. Each test begins from
 * a screen opened by StreamHost.open in setUp and shares nothing with other tests except that
 * field. Results that load later are awaited with until before the row counts, texts or item types
 * are asserted. Two tests end by recreating the activity with restore and waiting until the
 * rebuilt screen shows rows again.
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
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The stream main screen's jobs J3-J5 and J7-J14, through its own fragments, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class StreamScreenTest {

    @After
    public void tearDown() {
        AppHost.closeScreens();
    }
    private MainStreamOrangeActivity main;

    @Before
    public void setUp() throws Exception {
        main = StreamHost.open();
    }

    /**
     * Read anew on every call, because moving to another page can put a different ListView behind
     * R.id.listView (see the check pageList() != playlists).
     */
    private ListView pageList() {
        return list(main, R.id.listView);
    }

    @Test
    public void startShowsDrawerQuickPlaylistAndMusic() throws Exception {
        // A fresh start already holds a playlist named Quick Playlist without any user step.
        assertNotNull(new PlaylistManager(main).getPlaylistByName("Quick Playlist"));
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
        assertEquals("My Account", ((android.widget.TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        // The account list's adapter holds plain strings, so its first item is compared with a
        // String.
        assertEquals("Login Youtube", ((ListView) main.findViewById(R.id.listViewAcc)).getAdapter().getItem(0));
        // These drawer counts bound the indexes used later: collection 1 to 3, category 5 and 12,
        // about 0 to 4.
        assertEquals(4, ((ListView) main.findViewById(R.id.listViewCollection)).getCount());
        assertEquals(15, ((ListView) main.findViewById(R.id.listViewCategory)).getCount());
        assertEquals(5, ((ListView) main.findViewById(R.id.listViewAbout)).getCount());
    }

    @Test
    public void categoryPagesAndSwitchesView() throws Exception {
        drawer(main, R.id.listViewCategory, 12); // Sports
        until(() -> texts(main).contains("Match Day Recap: Harbor City vs Riverside"));
        // Seven rows are fewer than a page of 20, so this category needs no second load.
        assertEquals(7, dataRows(pageList()));

        drawer(main, R.id.listViewCategory, 5); // Music: 26, a page of 20 then 6
        until(() -> texts(main).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
        assertEquals(20, dataRows(pageList()));
        scrollToEnd(pageList());
        // Stopping at the end asks for the next page, and only then can the count pass 20: 20 + 6
        // = 26.
        until(() -> dataRows(pageList()) > 20);
        assertEquals(26, dataRows(pageList()));

        // Sorting must change the order of what is shown while keeping all 26 rows.
        Object before = shown(pageList());
        menu(main, R.id.actionSort);
        assertFalse(before.equals(shown(pageList())));
        assertEquals(26, dataRows(pageList()));
    }

    @Test
    public void searchVideosPlaylistsChannelsAndOpenOne() throws Exception {
        ListView results = search(main, "Harbor");
        until(() -> dataRows(results) > 0);
        assertTrue(texts(main).toString(), texts(main).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));

        ((RadioButton) main.findViewById(R.id.button_playlists)).performClick();
        // The first result's type changing is the sign that the playlist results have replaced the
        // video results.
        until(() -> results.getAdapter().getItem(0) instanceof VideoStream);
        assertTrue(texts(main).toString(), texts(main).contains("Harbor Lane Sessions - Full Collection"));
        tap(results, 0);
        until(() -> texts(main).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
        main.onBackPressed();

        ((RadioButton) main.findViewById(R.id.button_channels)).performClick();
        until(() -> results.getAdapter().getItem(0) instanceof VideoInfo);
        assertTrue(texts(main).toString(), texts(main).contains("Harbor Lane Music"));
        tap(results, 0);
        // Waits until the channel's own list has replaced the search results and holds at least
        // one page of 20.
        until(() -> list(main, R.id.listViewVideo) != results && dataRows(list(main, R.id.listViewVideo)) >= 20);
        ListView channel = list(main, R.id.listViewVideo);
        tap(channel, 20); // the loading row opens no player
        assertNull(shadowOf(main).getNextStartedActivity());
        scrollToEnd(channel);
        scrollToEnd(channel); // stopped again while the page loads: asks once
        until(() -> dataRows(channel) > 20);
        settle(3);
        // Exactly 26 after settling shows that the second stop did not load the next page twice,
        // which would give 32.
        assertEquals(texts(main).toString(), 26, dataRows(channel));
        assertEquals(1, channel.getFooterViewsCount()); // until a stop finds no more

        MainStreamOrangeActivity restored = restore(main); // the system ended the app away from the screen
        until(() -> list(restored, R.id.listView) != null && dataRows(list(restored, R.id.listView)) > 0);
    }

    @Test
    public void aSwitchedFilterShowsItsOwnResultsWhateverLandsMeanwhile() throws Exception {
        ListView results = search(main, "the");
        until(() -> loaded(main));
        // The page object is read from the activity's private field searchPage by reflection and
        // handed to the helper with the result list.
        switchFiltersAsResultsLand(main, ReflectionHelpers.getField(main, "searchPage"), results);
    }

    @Test
    public void favoritesAddListDeleteOneDeleteAll() throws Exception {
        // Rows 0 and 1 become the two favorites that collection entry 2 lists; then one is deleted
        // and then all, for 2, 1 and 0 rows.
        option(pageList(), 0, "Add to favorites");
        option(pageList(), 1, "Add to favorites");
        drawer(main, R.id.listViewCollection, 2);
        ListView favorites = list(main, R.id.listViewVideo);
        until(() -> dataRows(favorites) == 2);
        option(favorites, 0, "Delete from favorites");
        until(() -> dataRows(favorites) == 1);
        option(favorites, 0, "Delete all favorites");
        until(() -> dataRows(favorites) == 0);
    }

    @Test
    public void historyWrittenByPlayListedDeletedCleared() throws Exception {
        for (int i = 0; i < 2; i++) {
            long second = System.currentTimeMillis() / 1000;
            // Waiting for the wall-clock second to change gives the two plays different stored
            // times.
            if (i > 0) // the history keeps seconds
                until(() -> System.currentTimeMillis() / 1000 > second);
            StreamHost.cache((OrangeVideoYoutube) pageList().getAdapter().getItem(i));
            tap(pageList(), i);
            // Leaving the started player with back returns to the main screen before the next row
            // is tapped.
            startNext(main).onBackPressed();
        }
        drawer(main, R.id.listViewCollection, 3);
        ListView history = list(main, R.id.listViewVideo);
        until(() -> dataRows(history) == 2);
        assertEquals("Harbor Lane - Morning Ferry (Live Session)", ((OrangeVideoYoutube) history.getAdapter().getItem(0)).getTitle());
        option(history, 0, "Delete from history");
        until(() -> dataRows(history) == 1);
        option(history, 0, "Delete all history");
        until(() -> dataRows(history) == 0);
    }

    @Test
    public void localPlaylistsCreateAddListOpenDelete() throws Exception {
        option(pageList(), 0, "Add to playlist");
        // Taking the positive button of the Add to playlist dialog leads to naming a new playlist,
        // here Road songs, which holds row 0.
        press(AlertDialog.BUTTON_POSITIVE); // New Playlist
        name("Road songs");

        drawer(main, R.id.listViewCollection, 1);
        menu(main, R.id.actionNew);
        // An empty name is refused with a toast, and so is a name that already exists.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Fail! Playlist name is not null", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.actionNew);
        name("Road songs");
        assertEquals("Fail! Playlist name is exists", ShadowToast.getTextOfLatestToast());
        menu(main, R.id.actionNew);
        name("Empty one");

        ListView playlists = pageList();
        // Three lists are expected, Quick Playlist, Road songs and Empty one, since both refused
        // names added nothing.
        until(() -> playlists.getCount() == 3);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Road songs") && texts.contains("Empty one") && texts.contains("Quick Playlist"));
        tap(playlists, positionOf(playlists, "Road songs"));
        // Opening Road songs swaps in its own list, which holds only the one video added at the
        // start.
        until(() -> pageList() != playlists && dataRows(pageList()) == 1);
        ListView videos = pageList();
        option(videos, 0, "Delete from playlist");
        until(() -> dataRows(videos) == 0);

        MainStreamOrangeActivity restored = restore(main); // the app ended behind the playlist page
        until(() -> list(restored, R.id.listView) != null && dataRows(list(restored, R.id.listView)) > 0);
    }

    /**
     * Unwraps a chooser so the link tests can read the intent the user would finally pick.
     */
    private static Intent opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    @Test
    public void aboutLinksDialogAndExit() throws Exception {
        // These package names are set first so the store and share links below can be compared
        // with known text.
        SessionPrefs.setMorePackageName(main, "com.example.more");
        SessionPrefs.setLikePackageName(main, "Example+Studio");
        drawer(main, R.id.listViewAbout, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.more", opened(main).getDataString());
        drawer(main, R.id.listViewAbout, 1);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", opened(main).getDataString());
        drawer(main, R.id.listViewAbout, 2);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.more", opened(main).getStringExtra(Intent.EXTRA_TEXT));
        drawer(main, R.id.listViewAbout, 3);
        // The feedback entry starts an intent whose data carries the address as its
        // scheme-specific part.
        assertEquals("feedback@mail.example", opened(main).getData().getSchemeSpecificPart());
        drawer(main, R.id.listViewAbout, 4);
        List<String> about = AppHost.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(about.toString(), about.contains("About") && about.contains(main.getString(R.string.email)));

        // Back on the main screen asks before exiting, and the positive button finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.dialog_exit_message_no_do_in_background),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
