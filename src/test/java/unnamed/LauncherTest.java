package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.single.search.SingleSearchActivity;
import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
