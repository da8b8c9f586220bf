/*
 * Drives the screens a user meets outside the player: the marketing page, the sign-in web page and
 * the single-search screen. Each is built with Robolectric and worked through clicks, menu items,
 * list rows and dialog items. Outcomes are read from what the screen asked the system to do:
 * activities started, broadcasts sent, toasts shown, result codes and finishing. Replacement is
 * reset before each test, and AppHost closes the screens it started after each one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.single.search.SingleSearchActivity;
import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.OrangeMarketingActivity;
import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The entry screens: marketing, the sign-in screen and the single-search screen, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    /**
     * Destroys the screens started through AppHost (startNext uses it), so late work from their
     * threads finds no views in the next test.
     */
    @After
    public void tearDown() {
        AppHost.closeScreens();
    }
    /**
     * Action every cancelled sign-in is expected to broadcast; it is compared as an exact string.
     */
    private static final String CANCEL = "wotube.intent.canceel.signin.account";

    @Before
    public void setUp() throws Exception {
        Replacement.reset();
    }

    /**
     * Action of the newest broadcast the app sent, or null when there is none; callers clear the
     * list between cases so an earlier cancel cannot satisfy a later check.
     */
    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void marketingShowsTheStoredAppAndInstallOpensItsStorePage() throws Exception {
        // A local HTTP server on a free loopback port serves the app's own launcher icon for any
        // path, so the marketing screen loads a real image without the network.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        HttpServer art = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        art.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            }
        });
        art.start();
        try {
            Activity splash = Robolectric.buildActivity(Activity.class).get();
            // The stored record is split on semicolons. As the assertions show, the fields after
            // the first are the package, title, description and image address.
            SessionPrefs.setVersionApp(splash, "3;com.example.radio;Night Radio;Stations from everywhere;http://"
                    + InetAddress.getLoopbackAddress().getHostAddress() + ":" + art.getAddress().getPort() + "/art.png");
            Activity marketing = Robolectric.buildActivity(OrangeMarketingActivity.class).setup().get();
            // The image loads off the main thread; until keeps running the looper until the
            // drawable is set, failing after 20 s.
            AppHost.until(() -> ((ImageView) marketing.findViewById(R.id.imageView)).getDrawable() != null);
            assertEquals("Night Radio", ((TextView) marketing.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("Stations from everywhere", ((TextView) marketing.findViewById(R.id.tvDescription)).getText().toString());
            assertNotNull(((ImageView) marketing.findViewById(R.id.imageView)).getDrawable());

            // Install opens the store page for the stored package and finishes the marketing
            // screen.
            marketing.findViewById(R.id.btnInstall).performClick();
            Intent store = shadowOf(marketing).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.example.radio", store.getDataString());
            assertTrue(marketing.isFinishing());
        } finally {
            art.stop(0);
        }
    }

    @Test
    public void signingInFromTheDrawerShowsTheAccountInItsHeader() throws Exception {
        final Activity main = Robolectric.buildActivity(OrangeMainActivity.class).setup().get();
        ListView accounts = (ListView) main.findViewById(R.id.listViewAcc);
        // The drawer's account list fills asynchronously, so the test waits for a first row before
        // clicking it.
        AppHost.until(() -> accounts.getChildCount() > 0);
        accounts.performItemClick(accounts.getChildAt(0), 0, 0); // "Login Youtube"
        Activity signIn = AppHost.startNext(main);
        final WebView page = (WebView) signIn.findViewById(R.id.webview);
        // Sign-in ends on a redirect address that carries a code; handing it straight to the web
        // client's onPageFinished takes the place of loading a real page.
        final String redirect = ActionNames.redirectUri + "?code=" + Replacement.authorizationCode();
        // Waiting for ACTION_RELOAD_ACCOUNT on the main screen means the token exchange is done;
        // settle(1) then runs the header update.
        Replacement.await(main, ActionNames.ACTION_RELOAD_ACCOUNT, new Runnable() {
            public void run() {
                shadowOf(page).getWebViewClient().onPageFinished(page, redirect);
            }
        });
        AppHost.settle(1);
        AccountManager account = new AccountManager(main);
        assertTrue(account.isConnected());
        assertTrue(account.getRefreshAccessToken().length() > 0);
        assertTrue(account.getPicture().startsWith("https://"));
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode()); // the code came: not a cancel
        assertEquals("Owen Marsh", ((TextView) main.findViewById(R.id.tvAccountName)).getText().toString());
        TextView email = (TextView) main.findViewById(R.id.tvEmail);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("owen.marsh@mail.example", email.getText().toString());
    }

    @Test
    public void accessDeniedBackAndUpCancelTheSignIn() throws Exception {
        Activity denied = Robolectric.buildActivity(OrangeOAuthActivity.class).setup().get();
        WebView page = (WebView) denied.findViewById(R.id.webview);
        // An access_denied redirect shows an error toast, finishes the screen and broadcasts the
        // cancel.
        shadowOf(page).getWebViewClient().onPageFinished(page, ActionNames.redirectUri + "?error=access_denied");
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        assertEquals(CANCEL, lastBroadcast());

        // Broadcasts are cleared between cases, so lastBroadcast sees only the cancel of the case
        // just run.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Activity back = Robolectric.buildActivity(OrangeOAuthActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(CANCEL, lastBroadcast());

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Activity up = Robolectric.buildActivity(OrangeOAuthActivity.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(CANCEL, lastBroadcast());
        // None of the three paths stores an account, so the email stays empty.
        assertTrue(new AccountManager(up).getEmail().isEmpty());
    }

    @Test
    public void singleSearchListsSwitchesOpensSharesAndOffersItsExitItems() throws Exception {
        // The exit dialog's store and developer links are built from these two stored values, as
        // expected[] below shows.
        SessionPrefs.setMorePackageName(RuntimeEnvironment.getApplication(), "com.example.tube");
        SessionPrefs.setLikePackageName(RuntimeEnvironment.getApplication(), "Example+Studio");
        SingleSearchActivity screen = Robolectric.buildActivity(SingleSearchActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_single_search_listView);
        // The list fills after a background load: 24 rows, with the progress bar hidden.
        AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter() instanceof SearchListAdapter);
        assertEquals(24, list.getAdapter().getCount()); // the whole fixed playlist
        assertEquals(View.GONE, screen.findViewById(R.id.activity_single_search_progressBar).getVisibility());

        // The sort item swaps between the grid and list adapters; a second click brings the list
        // back.
        shadowOf(screen).clickMenuItem(R.id.menu_actionSort);
        assertTrue(list.getAdapter() instanceof SearchGridAdapter);
        assertTrue(list.getAdapter().getCount() > 0);
        shadowOf(screen).clickMenuItem(R.id.menu_actionSort);
        assertTrue(list.getAdapter() instanceof SearchListAdapter);

        String id = ((OrangeVideoYoutube) list.getAdapter().getItem(0)).getVideoId();
        // A row click opens the watch address for that row's video id.
        list.performItemClick(null, 0, 0);
        assertEquals("http://www.youtube.com/watch?v=" + id, shadowOf(screen).getNextStartedActivity().getDataString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.btnOption).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Share this video"
        // Share goes through a chooser; the inner send intent, read through EXTRA_INTENT, carries
        // the https link as text.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=" + id, share.getStringExtra(Intent.EXTRA_TEXT));

        // Exit items 0 to 2 open the more-apps page, share it as text, and open the developer
        // page. For item 1 the chooser is unwrapped and its EXTRA_TEXT is compared.
        String[] expected = {"https://play.google.com/store/apps/details?id=com.example.tube",
                "https://play.google.com/store/apps/details?id=com.example.tube",
                "https://play.google.com/store/apps/developer?id=Example+Studio"};
        for (int item = 0; item < 3; item++) {
            screen.onBackPressed();
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            // Back opens the exit dialog each time, with four items while the store setting is
            // unset.
            assertEquals(4, exit.getListView().getCount());
            shadowOf(exit).clickOnItem(item);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(opened.getAction()))
                opened = opened.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(expected[item], item == 1 ? opened.getStringExtra(Intent.EXTRA_TEXT) : opened.getDataString());
        }

        // With setShowStore(1), index 3 becomes Web Download App and index 4 is the item that
        // finishes the screen.
        SessionPrefs.setShowStore(screen, 1);
        screen.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Web Download App", exit.getListView().getAdapter().getItem(3));
        shadowOf(exit).clickOnItem(3); // a hidden address: opens as a bad one, nothing breaks
        screen.onBackPressed();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertTrue(screen.isFinishing());
    }
}
