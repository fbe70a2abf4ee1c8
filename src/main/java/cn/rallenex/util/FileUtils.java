/*
 * Tells whether anything, file or directory, exists at the given path.
 */
package cn.rallenex.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
