/*
 * Fetches an image per URL on a shared pool of three worker threads, stores it as a file from
 * FileCache and decodes it, then sets it on the view on the main thread. displayImage answers at
 * once from the in-memory cache when it can. Otherwise it records the view's latest URL in pending
 * and shows the stub. The worker's result is applied only if the view's pending URL still equals
 * the one it loaded, so a reused row keeps its newer image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into views on worker threads, through the disk cache of FileCache. A
 * view recycled for another URL before its image arrives is left alone.
 */
public class ImageLoader {

    /**
     * Static, so every ImageLoader shares the same three threads and at most three downloads run
     * at once.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(3);
    /**
     * LruCache counts entries here, not bytes, since sizeOf is not overridden: it holds up to 64
     * bitmaps and drops the least recently used.
     */
    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
    /**
     * Weak keys let views that are no longer referenced elsewhere drop out of the map.
     */
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FileCache fileCache;
    private final int stubId;

    /** stubId: shown while loading and when loading fails; -1 for none. */
    public ImageLoader(Context context, int stubId) {
        this.fileCache = new FileCache(context);
        this.stubId = stubId;
    }

    /** keepInMemory: also keeps the image in memory, for images shown again and again. */
    public void displayImage(final String url, final ImageView view, final boolean keepInMemory) {
        if (url == null || url.length() == 0) {
            showStub(view);
            return;
        }
        Bitmap cached = memory.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        pending.put(view, url);
        showStub(view);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null && keepInMemory) {
                    memory.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap changes nothing, so the stub shown earlier stays as the
                        // failure image.
                        if (bitmap != null && url.equals(pending.get(view))) {
                            pending.remove(view);
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void showStub(ImageView view) {
        if (stubId != -1) {
            view.setImageResource(stubId);
        }
    }

    private Bitmap load(String url) {
        File file = fileCache.getCacheFile(url);
        // An existing cache file is decoded without any network access.
        if (!file.exists()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                // The partial file is deleted so that a later call downloads again rather than
                // decoding a truncated image.
                file.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
