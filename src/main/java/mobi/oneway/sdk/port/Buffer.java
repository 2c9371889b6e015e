/*
 * Exposes the download cache to web-side script. Each file lives in CacheDir under a fixed prefix
 * plus a caller-chosen id: fileIdToFilename builds the path, and isValidFileId rejects ids that
 * would leave that directory. Downloading, timeouts, the progress interval and stopping are handed
 * to CacheManager. Lookup, listing, file info and deletion read the directory directly.
 */
package mobi.oneway.sdk.port;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import mobi.oneway.sdk.core.CacheDir;
import mobi.oneway.sdk.common.constants.BufferError;
import mobi.oneway.sdk.common.constants.JsApi;
import mobi.oneway.sdk.common.bridge.JsResult;
import mobi.oneway.sdk.common.util.HashUtils;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.NetworkMonitor;
import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.sdk.data.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buffer {
    /**
     * The prefix marks which files in the cache directory belong to this API; getFiles filters on
     * it and strips it to recover the ids.
     */
    private static final String PREFIX = "OnewaySdkCache-";

    private static String fileIdToFilename(String id) {
        // Example: id "abc" maps to the cache directory path followed by "/OnewaySdkCache-abc".
        return CacheDir.get() + "/" + PREFIX + id;
    }

    /**
     * An id is valid only if prefix plus id is already a bare file name, because File.getName
     * keeps only the part after the last separator. Id "a" gives "OnewaySdkCache-a", which is
     * unchanged and accepted. Id "../x" gives getName "x", which differs from the full name, so it
     * is rejected.
     */
    private static boolean isValidFileId(String id) {
        String name = PREFIX + id;
        return name.equals(new File(name).getName());
    }

    @JsApi
    public static int getProgressInterval() {
        return CacheManager.getProgressInterval();
    }

    @JsApi
    public static void setProgressInterval(Integer n) {
        CacheManager.setProgressInterval(n);
    }

    @JsApi
    public static JsResult getFileHash(String filePath) {

        try {
            File file = new File(filePath);
            String hash = HashUtils.hashFile(file);

            return JsResult.success(hash);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("getFileHash error, filePath:" + filePath, e);
        } catch (IOException e) {
            Logger.error("getFileHash error, filePath:" + filePath, e);
        }

        // Both hashing failures are logged and reported to the caller as FILE_IO_ERROR.
        return JsResult.error(BufferError.FILE_IO_ERROR);
    }

    @JsApi
    public static JsResult getHash(String str) {
        try {
            String hash = HashUtils.hash(str);
            return JsResult.success(hash);
        } catch (UnsupportedEncodingException e) {
            Logger.error("getHash error, str:" + str, e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("getHash error, str:" + str, e);
        }

        // After an encoding or algorithm failure, the error is only logged and a success with no
        // value is returned.
        return JsResult.success();
    }

    @JsApi
    public static Integer[] getTimeouts() {
        // The array holds the connect timeout first and the read timeout second, the same order as
        // the parameters of setTimeouts.
        return new Integer[]{CacheManager.getConnectTimeout(), CacheManager.getReadTimeout()};
    }

    @JsApi
    public static void setTimeouts(Integer connectTimeout, Integer readTimeout) {
        CacheManager.setConnectTimeout(connectTimeout);
        CacheManager.setReadTimeout(readTimeout);
    }

    /**
     * 停止Buffer缓存
     */
    @JsApi
    public static JsResult stop() {

        // Stopping while nothing is caching is reported as NOT_CACHING rather than as a silent
        // success.
        if (!CacheManager.isCaching()) {
            return JsResult.error(BufferError.NOT_CACHING);
        }

        CacheManager.stopCaching();
        return JsResult.success();
    }

    @JsApi
    public static JsResult download(String url, String id) {
        // Connectivity is checked before the id, so an offline caller gets NO_INTERNET even for an
        // invalid id. The result of CacheManager.cache is passed through unchanged.
        if (!NetworkMonitor.isOnline()) {
            return JsResult.error(BufferError.NO_INTERNET);
        }

        if (!isValidFileId(id)) {
            return JsResult.error(BufferError.FILE_IO_ERROR);
        }


        return CacheManager.cache(url, fileIdToFilename(id));
    }

    @JsApi
    public static JsResult getFilePath(String id) {
        // The id check runs first, so an invalid id never reaches the file system.
        if (isValidFileId(id) && StorageUtils.fileExists(fileIdToFilename(id))) {
            return JsResult.success(fileIdToFilename(id));
        } else {
            return JsResult.error(BufferError.FILE_NOT_FOUND);
        }
    }

    @JsApi
    public static JsResult getFileInfo(String id) {
        try {
            return JsResult.success(getFileJson(id));
        } catch (JSONException e) {
            Logger.error("Error creating JSON", e);
            return JsResult.error(BufferError.JSON_ERROR);
        }
    }

    /**
     * Builds an object with id and found. Only when the file exists does it add size in bytes and
     * mtime from lastModified. An invalid id and a missing file both give found=false instead of
     * an error.
     */
    private static JSONObject getFileJson(String id) throws JSONException {
        JSONObject file = new JSONObject();
        file.put("id", id);

        if (!isValidFileId(id)) {
            file.put("found", false);
            return file;
        }

        File f = new File(fileIdToFilename(id));

        if (!f.exists()) {
            file.put("found", false);
            return file;
        }

        file.put("found", true);
        file.put("size", f.length());
        file.put("mtime", f.lastModified());

        return file;
    }

    @JsApi
    public static JsResult getFiles() {
        File dir = CacheDir.get();

        // A missing cache directory is treated as an empty listing.
        if (dir == null) {
            return JsResult.success(new JSONArray());
        }

        File[] files = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(PREFIX);
            }
        });

        // listFiles returns null when the path cannot be listed. That case and a listing with no
        // matches both give an empty array.
        if (files == null || files.length == 0) {
            return JsResult.success(new JSONArray());
        }

        try {
            JSONArray arr = new JSONArray();

            for (File file : files) {
                String filename = file.getName();
                // Stripping the prefix recovers the id: "OnewaySdkCache-abc" gives "abc", which
                // getFileJson maps back to the same path.
                String id = filename.substring(PREFIX.length());
                arr.put(getFileJson(id));
            }

            return JsResult.success(arr);
        } catch (JSONException e) {
            Logger.error("Error creating JSON", e);
            return JsResult.error(BufferError.JSON_ERROR);
        }
    }

    @JsApi
    public static boolean isCaching() {
        return CacheManager.isCaching();
    }

    @JsApi
    public static JsResult deleteFile(String id) {
        // Deletion is attempted only for a valid id. An invalid id and a failed delete both give
        // FILE_IO_ERROR.
        if (isValidFileId(id) && StorageUtils.deleteFile(fileIdToFilename(id))) {
            return JsResult.success();
        } else {
            return JsResult.error(BufferError.FILE_IO_ERROR);
        }
    }

    @JsApi
    public static long getFreeSpace() {
        // Free and total space are both measured on the directory returned by CacheDir.get().
        return StorageUtils.getFreeSpace(CacheDir.get());
    }

    @JsApi
    public static long getTotalSpace() {
        return StorageUtils.getTotalSpace(CacheDir.get());
    }
}
