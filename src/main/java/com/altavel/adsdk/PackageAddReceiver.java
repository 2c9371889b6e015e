package com.altavel.adsdk;

/**
 * The name DownloadService and gdService register and alarm; PackageReceiver does the work.
 */
public class PackageAddReceiver extends PackageReceiver {
}
