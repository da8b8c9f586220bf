/*
 * Maps URL strings to files in one cache directory, chosen at construction as a LazyList folder on
 * mounted external storage or else the app's internal cache, created when absent.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    
    private File cacheDir;
    
    public FileCache(Context context) {
       
        if (android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    "LazyList");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
    
    public File getCacheFile(String urlString) {
        // Distinct URLs with equal hash codes share one file, and a negative hash yields a name
        // starting with a minus sign.
        String filename = String.valueOf(urlString.hashCode());
        return new File(cacheDir, filename);
    }
}
