/*
 * Drives the app's splash screen through AppHost and checks which front screen a touch on it opens
 * for each stored player setting. Each test starts from a reset Replacement server with AppHost's
 * service started, and tearDown closes every screen afterwards. The open helper shows the order
 * the launch needs: launch the splash, store the setting with the splash as context, then touch
 * it. The touch is the step that picks the screen, so the setting must already be stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.activity.single.search.SingleSearchActivity;
import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The launcher opens the front screen the stored setting names (each screen's own tests show its content). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() {
        // As an @After method this runs after every test, pass or fail, so screens left open by a
        // failing test are closed as well.
        AppHost.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        // The server is reset before the service starts, so each test sees the server's starting
        // data rather than whatever an earlier test changed.
        Replacement.reset();
        AppHost.startService();
    }

    /**
     * Returns whatever screen the touch opened for the given mode; for an unknown mode such as 7
     * the first test expects null.
     */
    private static Activity open(int mode) throws Exception {
        Activity splash = AppHost.launch();
        SessionPrefs.setEnablePlayer(splash, mode);
        return AppHost.touch(splash);
    }

    /** Waits until the screen lists its first content. */
    private static void shows(Activity screen, String title) throws Exception {
        // The check is passed as a lambda so that until can evaluate it again while the screen's
        // loads finish.
        AppHost.until(() -> AppHost.texts(screen).contains(title));
    }

    @Test
    public void theSplashMakesTheDownloadDirDropsItsFailedSettingsRequestAndATouchOpensTheStoredScreen() throws Exception {
        // Deleting the directory first means the isDirectory check below can only pass if the
        // splash creates it; File.delete removes a directory only when it is empty.
        new File(StoragePaths.downloadDir).delete();
        Activity splash = AppHost.launch();
        assertTrue(new File(StoragePaths.downloadDir).isDirectory());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Loading..." went: the address stays hidden
        Activity main = AppHost.touch(splash); // stored settings: 0
        assertEquals(OrangeMainActivity.class, main.getClass());
        shows(main, "Harbor Lane - Quiet Streets (Acoustic Session)"); // its rows read the setting: loaded before it changes

        Activity stream = open(1);
        assertEquals(MainStreamOrangeActivity.class, stream.getClass());
        shows(stream, "Harbor Lane - Quiet Streets (Acoustic Session)");
        Activity single = open(2);
        assertEquals(SingleSearchActivity.class, single.getClass());
        shows(single, "Harbor Lane - Northern Lights (Acoustic Session)");
        assertNull(open(7)); // an unknown setting opens nothing
    }

    @Test
    public void offlineNothingIsAskedAndSingleSearchStaysEmptyWithoutASpinner() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, any code that asks ConnectivityManager for the active
        // network sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = open(2);
        assertEquals("Network is not available!", ShadowToast.getTextOfLatestToast());
        // A null latest dialog means no loading dialog was shown at all, and the checks below
        // expect an empty list with its progress bar gone.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ListView) screen.findViewById(R.id.activity_single_search_listView)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_single_search_progressBar).getVisibility());
    }
}
