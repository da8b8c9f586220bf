package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: Robolectric hosts the app. It starts the replacement
 * server, stores isEnablePlayer from -Dmode when given, launches the launcher, touches it once as a
 * user would, and shows what opened: the visible texts of each screen and a PNG of each window
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Replacement.reset();
        AppHost.startService();
        String mode = System.getProperty("mode");
        if (mode != null && !mode.isEmpty())
            SessionPrefs.setEnablePlayer(RuntimeEnvironment.getApplication(), Integer.parseInt(mode));

        Activity splash = AppHost.launch();
        show("1-splash", splash);
        Activity opened = AppHost.touch(splash);
        AppHost.settle(40); // its first content
        if (opened == null)
            System.out.println("Nothing opened (isEnablePlayer " + SessionPrefs.getEnablePlayer(splash) + ").");
        else
            show("2-" + opened.getClass().getSimpleName(), opened);
    }

    private static void show(String name, Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : AppHost.visibleTexts(window))
            System.out.println(text);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-" + name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(picture: " + png.getPath() + ")");
    }
}
