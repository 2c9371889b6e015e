/*
 * File helpers for existence checks, deletion, disk space and the directory where the SDK keeps
 * its downloads.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        // A null file counts as not deleted.
        return file != null && file.delete();
    }

    /**
     * 删除与文件同名前缀的临时文件 (如 name.apk.tmp)
     */
    public static void deleteRelated(File file) {
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Matches only names that extend the given name after a dot: for a.apk it deletes
            // a.apk.tmp, but neither a.apk itself nor a.apk2.
            if (f.getName().startsWith(file.getName() + ".")) {
                delete(f);
            }
        }
    }

    public static long getFreeSpace(File dir) {
        // Gives -1 for a null directory, so callers can tell that case apart from a real figure.
        return dir == null ? -1 : dir.getFreeSpace();
    }

    public static long getTotalSpace(File dir) {
        return dir == null ? -1 : dir.getTotalSpace();
    }

    /**
     * SDK下载文件的目录: 外部存储的应用下载目录, 不可用时用内部文件目录
     */
    public static File getStorageDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // Gives null when the path is not a directory and cannot be created as one.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static File getDownloadDir(Context context) {
        return getStorageDir(context);
    }
}
