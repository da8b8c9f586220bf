/*
 * Builds one media notification and replaces it on each call. The constructor sets up the playback
 * channel on Android O and later, and the two show methods choose which screen a tap opens.
 * cancelNotification removes the notification by the same fixed id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player.stream.playerservice.MyService;
import com.mellerio.player2.R;

/**
 * The stream player's media notification: the video's title and channel, with previous,
 * play/pause, next and close sent to MyService as its action.notification.* commands. A tap opens
 * the stream main screen (main variant) or the full player (stream variant).
 */
@SuppressWarnings("deprecation")
public class NotificationHelper {

	/**
	 * Fixed, so each show replaces the notification already posted and cancelNotification removes
	 * it.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "playback";

	private Context context;
	private NotificationManager manager;

	public NotificationHelper(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel; creating it again with the same id on a
		// later construction still leaves one channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	public void showMainThumbNotification(OrangeVideoYoutube video, boolean playing) {
		show(video, playing, MainStreamOrangeActivity.class);
	}

	public void showStreamThumbNotification(OrangeVideoYoutube video, boolean playing) {
		show(video, playing, StreamOrangeActivity.class);
	}

	public void cancelNotification() {
		manager.cancel(NOTIFICATION_ID);
	}

	private void show(OrangeVideoYoutube video, boolean playing, Class<?> screen) {
		// The screen is brought back as it was left, not started over.
		Intent open = new Intent(context, screen);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Before Android O the builder takes no channel, so the constructor is picked by SDK
		// level.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		// setOngoing(playing) keeps the notification from being swiped away while playing; once
		// paused it can be dismissed. The middle button sends the same pause command whether it
		// shows Play or Pause.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(video.getTitle())
				.setContentText(video.getThumbnailUrl())
				.setContentIntent(PendingIntent.getActivity(context, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(playing)
				.addAction(android.R.drawable.ic_media_previous, "Previous",
						command("action.notification.back"))
				.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						playing ? "Pause" : "Play", command("action.notification.pause"))
				.addAction(android.R.drawable.ic_media_next, "Next",
						command("action.notification.next"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close",
						command("action.notification.close"));
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private PendingIntent command(String action) {
		Intent intent = new Intent(context, MyService.class);
		intent.setAction(action);
		// All four commands use request code 0 yet stay separate PendingIntents because their
		// actions differ; FLAG_UPDATE_CURRENT reuses the existing one for the same action.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
