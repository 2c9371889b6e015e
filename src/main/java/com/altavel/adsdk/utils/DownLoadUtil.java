/*
 * Downloads a URL into a fixed folder on external storage under the given name. Bytes go first to
 * a ".tmp" sibling, which is renamed to the final name only after the copy ends, so a half-written
 * file never carries that name.
 */
package com.altavel.adsdk.utils;

import android.os.Environment;

import com.altavel.adsdk.net.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Fetches a file (an ad's video) into the SDK's download folder under the given name. */
public class DownLoadUtil {
    public static boolean downloadFile(String fileName, String adTag, String url) {
        // the folder of DownloadService.downloadDir
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Altavel/Download/" + fileName);
        // An existing non-empty file counts as already downloaded, so no request is made.
        if (file.exists() && file.length() > 0) {
            return true;
        }
        File part = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            InputStream in = HttpManager.getInstance().get(url);
            OutputStream out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // Succeeds only when at least one byte was written and the rename worked.
            return part.length() > 0 && part.renameTo(file);
        } catch (Throwable e) {
            // Any thrown error removes the partial ".tmp" file and reports false.
            part.delete();
            return false;
        }
    }
}
