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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The launcher opens the front screen the stored setting names, and that screen shows its first content. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        Replacement.reset();
        AppHost.startService();
    }

    private static Activity open(int mode) throws Exception {
        Activity splash = AppHost.launch();
        SessionPrefs.setEnablePlayer(splash, mode);
        return AppHost.touch(splash);
    }

    @Test
    public void mainScreenListsMusic() throws Exception {
        Activity screen = open(0);
        assertEquals(OrangeMainActivity.class, screen.getClass());
        assertTrue(AppHost.visibleTexts(screen.getWindow().getDecorView()).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
    }

    @Test
    public void streamScreenListsMusic() throws Exception {
        Activity screen = open(1);
        assertEquals(MainStreamOrangeActivity.class, screen.getClass());
        assertTrue(AppHost.visibleTexts(screen.getWindow().getDecorView()).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
    }

    @Test
    public void singleSearchListsTheFixedPlaylist() throws Exception {
        Activity screen = open(2);
        assertEquals(SingleSearchActivity.class, screen.getClass());
        List<String> texts = AppHost.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Harbor Lane - Northern Lights (Acoustic Session)"));
    }

    @Test
    public void anUnknownSettingOpensNothing() throws Exception {
        assertNull(open(7));
    }

    @Test
    public void theSplashMakesTheDownloadDirAndItsFailedSettingsRequestDropsTheDialog() throws Exception {
        new File(StoragePaths.downloadDir).delete();
        Activity splash = AppHost.launch();
        assertTrue(new File(StoragePaths.downloadDir).isDirectory());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Loading..." went: the address stays hidden
        assertEquals(OrangeMainActivity.class, AppHost.touch(splash).getClass()); // stored settings: 0
    }

    @Test
    public void offlineNothingIsAskedAndSingleSearchStaysEmptyWithoutASpinner() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = open(2);
        assertEquals("Network is not available!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ListView) screen.findViewById(R.id.activity_single_search_listView)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_single_search_progressBar).getVisibility());
    }
}
