package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mellerio.player.entity.OrangeVideoYoutube;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Caches the playing video: its hd link is downloaded on a worker thread to
 * downloadDir + id + ".mp4", one video at a time. Progress and the end are broadcast to MyService
 * and the player screen. The file is written under a ".part" name and renamed only when complete,
 * so a cancelled or failed download leaves nothing under the final name.
 */
public class VideoDownloader implements StoragePaths {

	private static VideoDownloader instance;

	private Context context;
	private volatile boolean running = false;
	private volatile Thread worker;

	private VideoDownloader(Context context) {
		this.context = context;
	}

	public static synchronized VideoDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new VideoDownloader(context.getApplicationContext());
		}
		return instance;
	}

	/** false cancels the running download. */
	public void setRunning(boolean running) {
		this.running = running;
	}

	public synchronized void startDownload(final OrangeVideoYoutube video) {
		final String url = video.getDownloadUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A newer download replaces the one before; the old thread stops at its next check.
		running = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, video.getVideoId());
			}
		});
		worker.start();
	}

	private boolean isCurrent() {
		return running && worker == Thread.currentThread();
	}

	private void download(String url, String videoId) {
		File target = new File(downloadDir + videoId + ".mp4");
		File part = new File(downloadDir + videoId + ".mp4.part");
		context.sendBroadcast(new Intent("action.show.start.caching"));
		HttpURLConnection conn = null;
		boolean done = false;
		try {
			target.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long length = conn.getContentLength();
				long total = 0;
				int lastPercent = -1;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[16384];
					int n;
					while (isCurrent() && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
						int percent = length > 0 ? (int) (total * 100 / length) : 0;
						if (percent != lastPercent) {
							lastPercent = percent;
							Intent progress = new Intent("action.update.download.status");
							progress.putExtra("percent", percent);
							context.sendBroadcast(progress);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				done = isCurrent() && (length < 0 || total == length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (done) {
			target.delete();
			done = part.renameTo(target);
		}
		if (!done) {
			part.delete();
			return;
		}
		// The stored video is marked cached (MyService marks it too, on its own thread) before the
		// player is told to switch to the file, so the switch finds the mark.
		FavoriteManager store = new FavoriteManager(context);
		OrangeVideoYoutube stored = store.getVideoById(videoId);
		if (stored != null) {
			store.updateDownload(stored, 1);
		}
		Intent doneIntent = new Intent("action.download.done.hehe");
		doneIntent.putExtra("SONG_TO_UPDATE_DOWNLOAD", videoId);
		context.sendBroadcast(doneIntent);
		context.sendBroadcast(new Intent("action.download.complete"));
		if (isCurrent()) {
			context.sendBroadcast(new Intent("action.change.to.play.local"));
		}
	}
}
