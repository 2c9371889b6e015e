/*
 * Looks up an Android system service by name, and gives null while AppContext holds no context.
 */
package mobi.oneway.sdk.common.util;

import mobi.oneway.sdk.common.AppContext;

public class SystemServices {
    public static Object getService(String name) {
        return AppContext.getContext() == null ? null : AppContext.getContext().getSystemService(name);
    }
}
