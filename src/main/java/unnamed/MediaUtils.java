package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mellerio.player.entity.OrangeVideoYoutube;

/** Fills a video's playable links from the stream resolver (VideoStreams). */
public class MediaUtils {

	/**
	 * Called on a worker thread. The hd link becomes the download url, the sd link the stream url.
	 * Returns true when at least one link was found; a failed lookup leaves the video untouched.
	 */
	public static boolean loadStreamUrls(Context ctx, OrangeVideoYoutube video) {
		boolean found = false;
		for (VideoStream2 stream : VideoStreams.fetchVideoStreams(ctx, video.getVideoId(),
				SessionPrefs.getKeyYoutube(ctx))) {
			if (TextUtils.isEmpty(stream.getUrl())) {
				continue;
			}
			if (stream.getQuality() == QualityLevels.Quality.High) {
				video.setDownloadUrl(stream.getUrl());
				found = true;
			} else if (stream.getQuality() == QualityLevels.Quality.Medium) {
				video.setStreamUrl(stream.getUrl());
				found = true;
			}
		}
		return found;
	}
}
