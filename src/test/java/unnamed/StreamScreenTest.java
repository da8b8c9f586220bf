package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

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
    private MainStreamOrangeActivity main;

    @Before
    public void setUp() throws Exception {
        main = StreamHost.open();
    }

    private ListView pageList() {
        return StreamHost.list(main, R.id.listView);
    }

    /** Scrolls a list to its end and lets it come to rest, as a fling does. */
    static void scrollToEnd(ListView list) throws Exception {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(15);
    }

    /** The class of the adapter behind a list's rows. */
    static Class<?> shown(ListView list) {
        Object adapter = list.getAdapter();
        return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getClass();
    }

    static int dataRows(ListView list) {
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void startShowsDrawerQuickPlaylistAndMusic() throws Exception {
        assertNotNull(new PlaylistManager(main).getPlaylistByName("Quick Playlist"));
        List<String> texts = StreamHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
        assertEquals("My Account", ((android.widget.TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        assertEquals("Login Youtube", ((ListView) main.findViewById(R.id.listViewAcc)).getAdapter().getItem(0));
        assertEquals(4, ((ListView) main.findViewById(R.id.listViewCollection)).getCount());
        assertEquals(15, ((ListView) main.findViewById(R.id.listViewCategory)).getCount());
        assertEquals(5, ((ListView) main.findViewById(R.id.listViewAbout)).getCount());
    }

    @Test
    public void categoryPagesAndSwitchesView() throws Exception {
        StreamHost.drawer(main, R.id.listViewCategory, 12); // Sports
        AppHost.settle(10);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Match Day Recap: Harbor City vs Riverside"));
        assertEquals(7, dataRows(pageList()));

        StreamHost.drawer(main, R.id.listViewCategory, 5); // Music: 26, a page of 20 then 6
        AppHost.settle(10);
        assertEquals(20, dataRows(pageList()));
        scrollToEnd(pageList());
        assertEquals(26, dataRows(pageList()));

        Object before = shown(pageList());
        StreamHost.menu(main, R.id.actionSort);
        assertFalse(before.equals(shown(pageList())));
        assertEquals(26, dataRows(pageList()));
    }

    @Test
    public void searchVideosPlaylistsChannelsAndOpenOne() throws Exception {
        ListView results = StreamHost.search(main, "Harbor");
        assertTrue(dataRows(results) > 0);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));

        ((RadioButton) main.findViewById(R.id.button_playlists)).performClick();
        AppHost.settle(15);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Harbor Lane Sessions - Full Collection"));
        StreamHost.tap(results, 0);
        AppHost.settle(15);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
        main.onBackPressed();
        AppHost.settle(5);

        ((RadioButton) main.findViewById(R.id.button_channels)).performClick();
        AppHost.settle(15);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Harbor Lane Music"));
        StreamHost.tap(results, 0);
        AppHost.settle(15);
        ListView channel = StreamHost.list(main, R.id.listViewVideo);
        assertTrue(StreamHost.texts(main).toString(), dataRows(channel) >= 20);
        scrollToEnd(channel);
        assertEquals(StreamHost.texts(main).toString(), 26, dataRows(channel));
    }

    @Test
    public void favoritesAddListDeleteOneDeleteAll() throws Exception {
        StreamHost.rowMenu(pageList(), 0, R.id.btnOption);
        StreamHost.choose(2); // Add to favorites
        StreamHost.rowMenu(pageList(), 1, R.id.btnOption);
        StreamHost.choose(2);
        StreamHost.drawer(main, R.id.listViewCollection, 2);
        ListView favorites = StreamHost.list(main, R.id.listViewVideo);
        assertEquals(2, dataRows(favorites));
        StreamHost.rowMenu(favorites, 0, R.id.btnOption);
        StreamHost.choose(2); // Delete from favorites
        assertEquals(1, dataRows(favorites));
        StreamHost.rowMenu(favorites, 0, R.id.btnOption);
        StreamHost.choose(3); // Delete all favorites
        assertEquals(0, dataRows(favorites));
    }

    @Test
    public void historyWrittenByPlayListedDeletedCleared() throws Exception {
        for (int i = 0; i < 2; i++) {
            StreamHost.cache((OrangeVideoYoutube) pageList().getAdapter().getItem(i));
            StreamHost.tap(pageList(), i);
            AppHost.startNext(main).onBackPressed();
            AppHost.settle(5);
        }
        StreamHost.drawer(main, R.id.listViewCollection, 3);
        ListView history = StreamHost.list(main, R.id.listViewVideo);
        assertEquals(2, dataRows(history));
        assertEquals("Harbor Lane - Morning Ferry (Live Session)", ((OrangeVideoYoutube) history.getAdapter().getItem(0)).getTitle());
        StreamHost.rowMenu(history, 0, R.id.btnOption);
        StreamHost.choose(3); // Delete from history
        assertEquals(1, dataRows(history));
        StreamHost.rowMenu(history, 0, R.id.btnOption);
        StreamHost.choose(4); // Delete all history
        assertEquals(0, dataRows(history));
    }

    @Test
    public void localPlaylistsCreateAddListOpenDelete() throws Exception {
        StreamHost.rowMenu(pageList(), 0, R.id.btnOption);
        StreamHost.choose(0); // Add to playlist
        StreamHost.press(StreamHost.YES); // New Playlist
        StreamHost.type("Road songs");
        StreamHost.press(StreamHost.YES);

        StreamHost.drawer(main, R.id.listViewCollection, 1);
        StreamHost.menu(main, R.id.actionNew);
        StreamHost.press(StreamHost.YES);
        assertEquals("Fail! Playlist name is not null", ShadowToast.getTextOfLatestToast());
        StreamHost.menu(main, R.id.actionNew);
        StreamHost.type("Road songs");
        StreamHost.press(StreamHost.YES);
        assertEquals("Fail! Playlist name is exists", ShadowToast.getTextOfLatestToast());
        StreamHost.menu(main, R.id.actionNew);
        StreamHost.type("Empty one");
        StreamHost.press(StreamHost.YES);

        ListView playlists = pageList();
        assertEquals(3, playlists.getCount());
        List<String> texts = StreamHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Road songs") && texts.contains("Empty one") && texts.contains("Quick Playlist"));
        int road = -1;
        for (int i = 0; i < playlists.getCount(); i++)
            if (((Playlist2) playlists.getAdapter().getItem(i)).getTitle().equals("Road songs"))
                road = i;
        StreamHost.tap(playlists, road);
        ListView videos = pageList();
        assertEquals(1, dataRows(videos));
        StreamHost.rowMenu(videos, 0, R.id.btnOption);
        StreamHost.choose(0); // Delete from playlist
        assertEquals(0, dataRows(videos));
    }

    private static Intent opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    @Test
    public void aboutLinksDialogAndExit() throws Exception {
        SessionPrefs.setMorePackageName(main, "com.example.more");
        SessionPrefs.setLikePackageName(main, "Example+Studio");
        StreamHost.drawer(main, R.id.listViewAbout, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.more", opened(main).getDataString());
        StreamHost.drawer(main, R.id.listViewAbout, 1);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", opened(main).getDataString());
        StreamHost.drawer(main, R.id.listViewAbout, 2);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.more", opened(main).getStringExtra(Intent.EXTRA_TEXT));
        StreamHost.drawer(main, R.id.listViewAbout, 3);
        assertEquals("feedback@mail.example", opened(main).getData().getSchemeSpecificPart());
        StreamHost.drawer(main, R.id.listViewAbout, 4);
        List<String> about = AppHost.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(about.toString(), about.contains("About") && about.contains(main.getString(R.string.email)));

        main.onBackPressed();
        assertEquals(main.getString(R.string.dialog_exit_message_no_do_in_background),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        StreamHost.press(StreamHost.YES);
        assertTrue(main.isFinishing());
    }
}
