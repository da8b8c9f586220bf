package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stream main screen's account jobs J10-J13, from the drawer and the lists, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class StreamAccountTest {

    /** Opens the stream screen with the catalogue's account already signed in. */
    private static MainStreamOrangeActivity openSignedIn() throws Exception {
        MainStreamOrangeActivity main = StreamHost.open();
        Replacement.signIn(main);
        main.sendBroadcast(new android.content.Intent(ActionNames.ACTION_RELOAD_ACCOUNT));
        AppHost.settle(10);
        return main;
    }

    /** Finishes the sign-in screen as its web page does: the sign-in service sends the browser back with a code. */
    static void signInOn(Activity oauth) throws Exception {
        assertEquals(OrangeOAuthActivity.class, oauth.getClass());
        WebView web = (WebView) oauth.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, ActionNames.redirectUri + "?code=" + Replacement.authorizationCode());
        AppHost.settle(20);
    }

    private static int accountItem(MainStreamOrangeActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listViewAcc);
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(list.getAdapter().getItem(i)))
                return i;
        throw new AssertionError(title + " not in the account list");
    }

    private static ListView openAccountPage(MainStreamOrangeActivity main, String title) throws Exception {
        StreamHost.drawer(main, R.id.listViewAcc, accountItem(main, title));
        AppHost.settle(15);
        return StreamHost.list(main, R.id.listView);
    }

    @Test
    public void signInShowsProfileRefreshesTokenLogsOut() throws Exception {
        MainStreamOrangeActivity main = StreamHost.open();
        StreamHost.drawer(main, R.id.listViewAcc, 0); // Login Youtube
        signInOn(AppHost.startNext(main));
        assertEquals("Owen Marsh", ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        assertEquals("owen.marsh@mail.example", ((TextView) main.findViewById(R.id.tvEmail)).getText().toString());

        AccountManager account = new AccountManager(main);
        String before = account.getAccessToken();
        Robolectric.buildActivity(MainStreamOrangeActivity.class).setup();
        AppHost.settle(15);
        assertNotEquals(before, account.getAccessToken());

        StreamHost.drawer(main, R.id.listViewAcc, accountItem(main, "Logout"));
        StreamHost.press(StreamHost.YES);
        assertEquals("My Account", ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        assertFalse(account.isConnected());
    }

    @Test
    public void feedsWithPaging() throws Exception {
        MainStreamOrangeActivity main = openSignedIn();
        ListView home = openAccountPage(main, "What To Watch");
        assertEquals(25, StreamScreenTest.dataRows(home));
        StreamScreenTest.scrollToEnd(home);
        assertEquals(34, StreamScreenTest.dataRows(home));
        assertEquals(4, StreamScreenTest.dataRows(openAccountPage(main, "Uploaded")));
        ListView likes = openAccountPage(main, "Liked Videos");
        assertEquals(5, StreamScreenTest.dataRows(likes));
        assertTrue(StreamHost.texts(main).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
    }

    @Test
    public void accountPlaylistsListOpenCreateEditDelete() throws Exception {
        MainStreamOrangeActivity main = openSignedIn();
        ListView playlists = openAccountPage(main, "My Playlists");
        assertEquals(2, StreamScreenTest.dataRows(playlists));
        StreamHost.tap(playlists, 1); // Road Trip Mix (the other one is private)
        AppHost.settle(10);
        assertEquals(4, StreamScreenTest.dataRows(StreamHost.list(main, R.id.listViewVideo)));
        main.onBackPressed();
        AppHost.settle(5);

        StreamHost.menu(main, R.id.actionNew);
        StreamHost.type("Gym Mix");
        StreamHost.press(StreamHost.YES);
        AppHost.settle(15);
        playlists = StreamHost.list(main, R.id.listView);
        assertEquals(3, StreamScreenTest.dataRows(playlists));
        assertTrue(StreamHost.texts(main).contains("Gym Mix"));

        StreamHost.rowMenu(playlists, 0, R.id.btnOption);
        StreamHost.choose(0); // Edit
        StreamHost.type("Morning Run");
        StreamHost.press(StreamHost.YES);
        AppHost.settle(15);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Morning Run"));
        StreamHost.rowMenu(StreamHost.list(main, R.id.listView), 0, R.id.btnOption);
        StreamHost.choose(1); // Delete
        StreamHost.press(StreamHost.YES);
        AppHost.settle(15);
        assertEquals(2, StreamScreenTest.dataRows(StreamHost.list(main, R.id.listView)));

    }

    @Test
    public void addToAccountPlaylistSignsInFirst() throws Exception {
        MainStreamOrangeActivity main = StreamHost.open();
        ListView music = StreamHost.list(main, R.id.listView);
        StreamHost.rowMenu(music, 0, R.id.btnOption);
        StreamHost.choose(1); // Add to Youtube Account
        signInOn(AppHost.startNext(main));
        StreamHost.choose(1); // Road Trip Mix
        AppHost.settle(10);
        ListView playlists = openAccountPage(main, "My Playlists");
        StreamHost.tap(playlists, 1);
        AppHost.settle(10);
        assertEquals(5, StreamScreenTest.dataRows(StreamHost.list(main, R.id.listViewVideo)));
    }

    @Test
    public void subscriptionsOpenChannelAndSubscribeFromInfo() throws Exception {
        MainStreamOrangeActivity main = openSignedIn();
        ListView channels = openAccountPage(main, "Subscriptions");
        assertEquals(2, StreamScreenTest.dataRows(channels));
        assertTrue(StreamHost.texts(main).contains("Harbor Lane Music"));
        StreamHost.tap(channels, 0);
        AppHost.settle(10);
        assertTrue(StreamHost.texts(main).toString(), StreamHost.texts(main).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
        main.onBackPressed();

        StreamHost.drawer(main, R.id.listViewCategory, 5); // Music
        StreamHost.tap(StreamHost.list(main, R.id.listView), 0);
        StreamOrangeActivity player = (StreamOrangeActivity) AppHost.startNext(main);
        player.findViewById(R.id.btSubscribe).performClick(); // subscribed: asks to unsubscribe
        StreamHost.press(StreamHost.YES);
        AppHost.settle(20);
        assertEquals(1, new YouTubeHelper(main).loadSubscriptions().size());
        player.findViewById(R.id.btSubscribe).performClick();
        AppHost.settle(20);
        assertEquals(2, new YouTubeHelper(main).loadSubscriptions().size());
    }
}
