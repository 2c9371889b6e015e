package mobi.oneway.sdk.common.download;

import com.liulishuo.okdownload.SpeedCalculator;

/**
 * The speed of a task or block, as OkDownload's {@link SpeedCalculator} measures it.
 */
public class DownloadContext {
    public final SpeedCalculator speed;

    public DownloadContext(SpeedCalculator speed) {
        this.speed = speed;
    }
}
