/*
 * Gives the app's internal cache directory, or null while AppContext holds no context.
 */
package mobi.oneway.sdk.core;

import java.io.File;

import mobi.oneway.sdk.common.AppContext;

/**
 * 素材缓存目录
 */
public class CacheDir {
    public static File get() {
        return AppContext.get() == null ? null : AppContext.get().getCacheDir();
    }
}
