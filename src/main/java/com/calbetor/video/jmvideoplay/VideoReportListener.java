/*
 * Report callback that only logs each sent URL under the player's log tag, without changing any
 * list.
 */
package com.calbetor.video.jmvideoplay;

import android.util.Log;

import com.calbetor.listener.OnSendReportListener;

class VideoReportListener implements OnSendReportListener {

    @Override
    public void onReportSent(String src) {
        Log.i("JMVD_PLAY_START", "videodebugsend_onSuccess_callback_vi_url:" + src);

    }
}
