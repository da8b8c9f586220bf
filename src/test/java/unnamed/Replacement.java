package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import youtube.YouTubeServer;

/** The replacement server for the tests: started once per test JVM, reset for each test. */
final class Replacement {
    static final String SINGLE_PLAYLIST = "PLPqaPtBslY2F_wBNmIgsR8bM703SYmFqD";
    static final String ROAD_TRIP_MIX = "PLFagEaBp0vXnJaE-9I0MyTLij";
    static final String NORTHERN_LIGHTS = "dB_XhkAS1vo";
    static final String PAPER_BOATS = "G6yyzyN9zHY";
    static final String BRIGHT_CIRCUIT = "UCrs-6ILi8IHn5kxsC7tVO-H";

    /**
     * Starts the server if needed (before anything reads ActionNames) and reloads its catalogue; drops
     * the app's process-wide database handle, which an earlier test opened in its own data dir.
     */
    static void reset() throws Exception {
        DbManager.getDatabase(RuntimeEnvironment.getApplication()).close();
        String root = System.getProperty(ActionNames.SERVER_PROPERTY);
        if (root == null) {
            root = YouTubeServer.start(0).root();
            System.setProperty(ActionNames.SERVER_PROPERTY, root);
        }
        HttpURLConnection reset = (HttpURLConnection) new URL(root + "reset").openConnection();
        reset.setRequestMethod("POST");
        assertTrue(reset.getResponseCode() == 204);
    }

    /** The sign-in page's code, from the redirect the sign-in screen watches for. */
    static String authorizationCode() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(ActionNames.authUrl + "?redirect_uri="
                + ActionNames.redirectUri + "&response_type=code&access_type=offline&client_id="
                + ActionNames.CLIENT_ID + "&scope=" + ActionNames.scope).openConnection();
        page.setInstanceFollowRedirects(false);
        return Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
    }

    /** Signs the account in as the sign-in screen does; returns the token response. */
    static JSONObject signIn(Context context) throws Exception {
        JSONObject tokens = new TokenExchanger().exchange(ActionNames.tokenUrl, authorizationCode(),
                ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET, ActionNames.redirectUri, ActionNames.grantType);
        AccountManager account = new AccountManager(context);
        account.setAccessToken(tokens.getString("access_token"));
        account.setRefreshAccessToken(tokens.getString("refresh_token"));
        account.setConnected(true);
        return tokens;
    }

    /** Runs a job and the main looper until the job's worker has sent the broadcast. */
    static void await(Activity activity, String action, Runnable job) throws InterruptedException {
        final boolean[] received = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(action));
        job.run();
        for (int i = 0; i < 1000 && !received[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.unregisterReceiver(receiver);
        assertTrue(action, received[0]);
    }
}
