/*
 * Lets the SDK share its files through the support library's FileProvider.
 */
package com.altavel.adsdk;

import android.support.v4.content.FileProvider;

public class AltaVelFileProvider extends FileProvider {
}
