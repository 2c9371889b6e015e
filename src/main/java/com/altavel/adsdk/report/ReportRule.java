/*
 * A Builder collects one event's URLs and macro values, and build wraps it in a ReportRule. report
 * then fills each URL through fill and sends it with HttpUtil, telling the listener once for each
 * success.
 */
package com.altavel.adsdk.report;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.Utils;
import com.calbetor.listener.OnSendReportListener;

import java.util.ArrayList;

/**
 * Sends the tracker URLs of one event (reportType: 523 impression, 524 click, 525-529 video,
 * 530-532 download, 534 pending) by GET, each with its macros filled: event, screen size, view
 * bounds, click points, click id, play progress and time. A trailing "@@" marker is not sent.
 */
public class ReportRule {
    private final Builder builder;

    private ReportRule(Builder builder) {
        this.builder = builder;
    }

    String fill(String url) {
        // For example, "...e=__EVENT__@@" becomes "...e=__EVENT__" before any macro is replaced.
        if (url.endsWith("@@")) {
            url = url.substring(0, url.length() - 2);
        }
        url = Utils.replaceClickMacros(url, builder.downX, builder.downY, builder.upX, builder.upY, "report");
        // With no click id, the __CLICK_ID__ macro is left in the URL as written.
        if (!Utils.isEmpty(builder.clickId)) {
            url = url.replace("__CLICK_ID__", builder.clickId);
        }
        // For example, reportType 523 puts 523 into __EVENT__. Width and height stay 0 unless
        // setExtras ran, __PROGRESS__ takes sourceType, and __TS__ takes the current time in
        // milliseconds.
        return url.replace("__EVENT__", builder.reportType + "")
                .replace("__WIDTH__", builder.width + "").replace("__HEIGHT__", builder.height + "")
                .replace("__VIEW__", builder.viewInfo == null ? "" : builder.viewInfo)
                .replace("__PROGRESS__", builder.sourceType + "")
                .replace("__TS__", System.currentTimeMillis() + "");
    }

    public void report() {
        if (builder.urls == null) {
            return;
        }
        // The loop runs over a copy, so changes to the caller's list during the loop don't break
        // it.
        for (final String url : new ArrayList<>(builder.urls)) {
            if (Utils.isBlank(url)) {
                continue;
            }
            // The listener gets the URL as given minus the marker, not the filled one, so its
            // macros are still in it.
            final String sent = url.endsWith("@@") ? url.substring(0, url.length() - 2) : url;
            // reportType is passed on as the task type. Each URL is a separate request, and a
            // failed one is dropped with no retry.
            HttpUtil.execute(fill(url), builder.reportType, null, new TaskEntity.OnResultListener() {
                @Override
                public void onResult(Object result) {
                    if (builder.listener != null) {
                        builder.listener.onReportSent(sent);
                    }
                }

                @Override
                public void onError(Object error) {
                }
            });
        }
    }

    public static class Builder {
        ArrayList<String> urls;
        int reportType;
        int width;
        int height;
        String viewInfo;
        /**
         * A value of -999 marks a click point that was never set through setClickPoints.
         */
        float downX = -999, downY = -999, upX = -999, upY = -999;
        String clickId;
        int sourceType;
        OnSendReportListener listener;

        public Builder setUrls(ArrayList<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder setReportType(int reportType) {
            this.reportType = reportType;
            return this;
        }

        public Builder setExtras(int width, int height, String viewInfo) {
            this.width = width;
            this.height = height;
            this.viewInfo = viewInfo;
            return this;
        }

        public Builder setClickPoints(float downX, float downY, float upX, float upY) {
            this.downX = downX;
            this.downY = downY;
            this.upX = upX;
            this.upY = upY;
            return this;
        }

        public Builder setClickId(String clickId) {
            this.clickId = clickId;
            return this;
        }

        public Builder setSourceType(int sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setListener(OnSendReportListener listener) {
            this.listener = listener;
            return this;
        }

        public ReportRule build() {
            return new ReportRule(this);
        }
    }
}
