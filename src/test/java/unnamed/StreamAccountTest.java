/*
 * Drives the stream main screen as a user would against the replacement server, through the
 * drawer's account list, list rows, option menus, dialogs and the player screen, and checks row
 * counts, header texts, toasts and account state. Sign-in goes either through the real sign-in
 * screen (signInOn) or straight through openSignedIn, which stores the tokens and asks the open
 * screen to reload its account list. Each action that starts background work is followed by until
 * with the condition the screen must reach before anything is asserted. AccountManager and
 * YouTubeHelper are also called directly to check server-side effects that the UI does not show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppHost.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The stream main screen's account jobs J10-J13, from the drawer and the lists, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class StreamAccountTest {

    @After
    public void tearDown() {
        // @After runs whether a test passes or fails, so closeScreens is reached even after a
        // failed assertion.
        AppHost.closeScreens();
    }

    /** Opens the stream screen with the catalogue's account already signed in. */
    private static MainStreamOrangeActivity openSignedIn() throws Exception {
        MainStreamOrangeActivity main = StreamHost.open();
        // Stores the tokens straight into AccountManager, skipping the sign-in screen. The
        // broadcast makes the already-open screen rebuild its account list, which has six entries
        // once signed in.
        Replacement.signIn(main);
        main.sendBroadcast(new android.content.Intent(ActionNames.ACTION_RELOAD_ACCOUNT));
        until(() -> ((ListView) main.findViewById(R.id.listViewAcc)).getCount() == 6);
        return main;
    }

    /** Finishes the sign-in screen as its web page does: the sign-in service sends the browser back with a code. */
    static void signInOn(MainStreamOrangeActivity main, Activity oauth) throws Exception {
        assertEquals(OrangeOAuthActivity.class, oauth.getClass());
        WebView web = (WebView) oauth.findViewById(R.id.webview);
        // Calls the WebView client's onPageFinished directly with the redirect URI and a fresh
        // code from the server, which is what the sign-in screen reacts to. The header then shows
        // the account's name.
        shadowOf(web).getWebViewClient().onPageFinished(web, ActionNames.redirectUri + "?code=" + Replacement.authorizationCode());
        until(() -> ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString().equals("Owen Marsh"));
    }

    /**
     * Finds a drawer entry by its title rather than a fixed index, because the account list
     * differs between the signed-in and signed-out states. A missing title fails the test with an
     * AssertionError that names it.
     */
    private static int accountItem(MainStreamOrangeActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listViewAcc);
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(list.getAdapter().getItem(i)))
                return i;
        throw new AssertionError(title + " not in the account list");
    }

    /** Opens a page of the drawer's account list and waits for its rows. */
    private static ListView openAccountPage(MainStreamOrangeActivity main, String title) throws Exception {
        drawer(main, R.id.listViewAcc, accountItem(main, title));
        // Returns only after the page's list has at least one data row.
        until(() -> dataRows(list(main, R.id.listView)) > 0);
        return list(main, R.id.listView);
    }

    @Test
    public void signInShowsProfileRefreshesTokenLogsOut() throws Exception {
        MainStreamOrangeActivity main = StreamHost.open();
        // While signed out, index 0 is the sign-in entry.
        drawer(main, R.id.listViewAcc, 0); // Login Youtube
        signInOn(main, startNext(main));
        assertEquals("Owen Marsh", ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        assertEquals("owen.marsh@mail.example", ((TextView) main.findViewById(R.id.tvEmail)).getText().toString());

        AccountManager account = new AccountManager(main);
        String before = account.getAccessToken();
        // Building a second main screen triggers the token refresh at start-up. The test then
        // waits until the stored access token differs from the one saved before.
        Robolectric.buildActivity(MainStreamOrangeActivity.class).setup();
        until(() -> !before.equals(account.getAccessToken()));
        assertNotEquals(before, account.getAccessToken());

        // The token is saved before logout so it can be put back afterwards. Even restored and
        // marked connected, loadPlaylists comes back empty because the server no longer accepts
        // the token.
        String live = account.getAccessToken();
        drawer(main, R.id.listViewAcc, accountItem(main, "Logout"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("My Account", ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        assertFalse(account.isConnected());
        account.setAccessToken(live);
        account.setConnected(true);
        until(() -> new YouTubeHelper(main).loadPlaylists().isEmpty()); // revoked: refused
    }

    @Test
    public void feedsWithPaging() throws Exception {
        MainStreamOrangeActivity main = openSignedIn();
        ListView home = openAccountPage(main, "What To Watch");
        // The first page has 25 rows; scrolling to the end loads the rest, 34 in all.
        assertEquals(25, dataRows(home));
        scrollToEnd(home);
        until(() -> dataRows(home) > 25);
        assertEquals(34, dataRows(home));
        assertEquals(4, dataRows(openAccountPage(main, "Uploaded")));
        ListView likes = openAccountPage(main, "Liked Videos");
        assertEquals(5, dataRows(likes));
        assertTrue(texts(main).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
    }

    @Test
    public void accountPlaylistsListOpenCreateEditDeleteAndRemoveAVideo() throws Exception {
        MainStreamOrangeActivity main = openSignedIn();
        ListView playlists = openAccountPage(main, "My Playlists");
        assertEquals(2, dataRows(playlists));
        tap(playlists, 1); // Road Trip Mix (the other one is private)
        until(() -> list(main, R.id.listViewVideo) != null && dataRows(list(main, R.id.listViewVideo)) > 0);
        // Road Trip Mix holds 4 videos before any change.
        assertEquals(4, dataRows(list(main, R.id.listViewVideo)));
        main.onBackPressed();

        menu(main, R.id.actionNew);
        // The new playlist appears as row 0, which is why the edit below works on index 0. There
        // are three rows after creating it.
        name("Gym Mix");
        until(() -> texts(main).contains("Gym Mix"));
        playlists = list(main, R.id.listView);
        assertEquals(3, dataRows(playlists));

        option(playlists, 0, "Edit");
        name("Morning Run");
        until(() -> texts(main).contains("Morning Run"));
        option(list(main, R.id.listView), 0, "Delete");
        // Confirming the delete brings the list back to the original 2.
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> !texts(main).contains("Morning Run") && dataRows(list(main, R.id.listView)) > 0);
        assertEquals(2, dataRows(list(main, R.id.listView)));

        ListView liked = openAccountPage(main, "Liked Videos");
        // Removing the first liked video takes Liked Videos from 5 to 4 and drops Northern Lights.
        option(liked, 0, "Delete from Liked Videos");
        until(() -> dataRows(list(main, R.id.listView)) == 4);
        assertFalse(videos(list(main, R.id.listView)).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
    }

    @Test
    public void addToAccountPlaylistSignsInFirst() throws Exception {
        MainStreamOrangeActivity main = StreamHost.open();
        ListView music = list(main, R.id.listView);
        // While signed out, adding a video first opens the sign-in screen; after sign-in, a list
        // dialog of the account's playlists appears.
        option(music, 0, "Add to Youtube Account");
        signInOn(main, startNext(main));
        until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        choose("Road Trip Mix");
        until(() -> "Add video successed".equals(ShadowToast.getTextOfLatestToast()));
        ListView playlists = openAccountPage(main, "My Playlists");
        tap(playlists, 1);
        until(() -> list(main, R.id.listViewVideo) != null && dataRows(list(main, R.id.listViewVideo)) > 0);
        // 5 is the 4 videos that Road Trip Mix holds in the catalogue plus the one just added.
        assertEquals(5, dataRows(list(main, R.id.listViewVideo)));
    }

    @Test
    public void subscriptionsOpenChannelAndSubscribeFromInfo() throws Exception {
        MainStreamOrangeActivity main = openSignedIn();
        ListView channels = openAccountPage(main, "Subscriptions");
        // The list shows a first page of 25, while the totals below show 28 subscriptions in all.
        assertEquals(25, dataRows(channels));
        assertTrue(texts(main).contains("Harbor Lane Music"));
        tap(channels, 0);
        until(() -> texts(main).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
        main.onBackPressed();

        drawer(main, R.id.listViewCategory, 5); // Music
        until(() -> texts(main).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
        tap(list(main, R.id.listView), 0);
        StreamOrangeActivity player = (StreamOrangeActivity) startNext(main);
        until(() -> player.findViewById(R.id.scrollView).isShown()); // the Info tab has loaded
        player.findViewById(R.id.btSubscribe).performClick(); // subscribed: asks to unsubscribe
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> "Unsubscribe".equals(ShadowToast.getTextOfLatestToast()));
        YouTubeHelper helper = new YouTubeHelper(main);
        helper.loadSubscriptions();
        // Unsubscribing drops the total from 28 to 27; subscribing again brings it back to 28.
        assertEquals(27, helper.getTotalResults());
        player.findViewById(R.id.btSubscribe).performClick();
        until(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));
        helper.loadSubscriptions();
        assertEquals(28, helper.getTotalResults());
    }
}
