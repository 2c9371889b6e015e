package mobi.oneway.sdk.utils;

import mobi.oneway.sdk.common.util.FileOpenUtils;

/**
 * @see FileOpenUtils
 */

public class FileOpener extends FileOpenUtils {
}
