/*
 * A public class with no fields or methods.
 */
package mobi.oneway.sdk.common.util;

public class ViewUtils {
}
