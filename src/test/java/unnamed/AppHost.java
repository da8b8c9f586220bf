package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerio.player.OrangeSplashActivity;
import com.mellerio.player.stream.playerservice.MyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric leaves out: the player service bound and started for real, the
 * launcher started and touched as a user would, and what a screen shows.
 */
final class AppHost {
    private static MyService service;

    /** Creates MyService and hands its binder to whoever binds to it. */
    static MyService startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent(app, MyService.class)));
        return service;
    }

    /** Lets the app's threads finish, the main looper run what they post, and started services start. */
    static void settle(int tenthsOfSeconds) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < tenthsOfSeconds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
                if (service != null && MyService.class.getName().equals(started.getComponent().getClassName()))
                    service.onStartCommand(started, 0, i);
        }
    }

    /** Starts the launcher and lets it settle. */
    static Activity launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(OrangeSplashActivity.class).setup().get();
        settle(20);
        return splash;
    }

    /** Touches the middle of the screen once; starts the screen it opened, if any. */
    static Activity touch(Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        float x = window.getWidth() / 2f, y = window.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return startNext(activity);
    }

    /** Starts the activity the given one asked for, as the system would; null when it asked for none. */
    @SuppressWarnings("unchecked")
    static Activity startNext(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null)
            return null;
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        settle(40);
        return opened;
    }

    /** The texts of the window's visible views, top to bottom. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (!view.isShown())
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
