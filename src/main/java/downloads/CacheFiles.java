/*
 * Empties a folder tree depth first: each subfolder is emptied before its own delete, since
 * File.delete removes only empty directories.
 */
package downloads;

import java.io.File;

public final class CacheFiles {
    /** Deletes everything inside dir, keeping dir itself. */
    public static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delete(file);
            }
            file.delete();
        }
    }
}
