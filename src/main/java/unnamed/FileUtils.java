/*
 * Deletes the file at the path; false when nothing was deleted.
 */
package unnamed;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
