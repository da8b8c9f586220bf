package unnamed;

import android.os.Environment;

/** Where cached videos are kept, as downloadDir + videoId + ".mp4". */
public interface StoragePaths {

    String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoTube/";
}
