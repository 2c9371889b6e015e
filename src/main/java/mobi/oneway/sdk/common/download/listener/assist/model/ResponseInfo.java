package mobi.oneway.sdk.common.download.listener.assist.model;

import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel;

/**
 * What OkDownload learned from the first response ({@link Listener4SpeedModel}).
 */
public class ResponseInfo {
    public final Listener4SpeedModel model;

    public ResponseInfo(Listener4SpeedModel model) {
        this.model = model;
    }
}
