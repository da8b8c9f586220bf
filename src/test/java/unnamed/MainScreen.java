package unnamed;

import static unnamed.AppHost.list;
import static unnamed.AppHost.until;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player2.R;


/** The main screen (isEnablePlayer 0): opened, signed in, and its embedded player (the user's actions are AppHost's). */
final class MainScreen {

    /** Opens the main screen with the replacement server up and waits for its first category page. */
    static OrangeMainActivity open() throws Exception {
        Replacement.reset();
        return start();
    }

    /** Starts the main screen again (the server as it is) and waits for its first category page. */
    static OrangeMainActivity start() throws Exception {
        final OrangeMainActivity activity = AppHost.show(OrangeMainActivity.class, null).get();
        until(() -> list(activity, R.id.listView) != null && list(activity, R.id.listView).getChildCount() > 0);
        return activity;
    }

    /** Signs the catalogue's account in as the sign-in screen ends it, and waits for the drawer to show it. */
    static void signIn(final OrangeMainActivity activity) throws Exception {
        final String token = Replacement.signIn(activity).getString("access_token");
        new Thread(() -> TokenSaver.save(activity, token)).start();
        until(() -> ((ListView) activity.findViewById(R.id.listViewAcc)).getCount() == 6);
    }

    /** The video the player stand-in shows. */
    static String playing(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.youtube_fragment)).getChildAt(0)).getText().toString();
    }

    static String title(OrangeMainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** The player library reports the end of the video. */
    static void ended(OrangeMainActivity activity) {
        ((PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framePlaying)).onVideoEnded();
    }
}
