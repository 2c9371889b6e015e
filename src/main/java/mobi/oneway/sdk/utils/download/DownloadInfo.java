/*
 * Carries one download's request fields (url, title, file name, cid, sid and connection count)
 * plus runtime data: the notification builder, the current task state and a pause flag. fromJson
 * and toJson use the same keys, so the request fields survive a save and reload. The builder,
 * state and pause flag are not written and are set again while the task runs.
 */
package mobi.oneway.sdk.utils.download;

import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import mobi.oneway.sdk.common.constant.TaskState;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {
    private String url;
    private String title;
    private String fileName;
    private String contentId;
    private String sid;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set when the user asks to pause; when the engine then ends the task as canceled, it is
     * reported as paused and its partial file is kept.
     */
    private boolean paused = false;
    private TaskState state;

    /**
     * Requested connection count; 0, which a missing "threads" key also gives, leaves the engine
     * default, and the downloader caps values above 10.
     */
    private int threads;

    /**
     * Returns null when the text is not valid JSON; missing keys do not fail but read as empty
     * strings, or 0 for threads.
     */
    @Nullable
    public static DownloadInfo fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);

            return new DownloadInfo()
                    .setContentId(o.optString("cid"))
                    .setSid(o.optString("sid"))
                    .setUrl(o.optString("url"))
                    .setTitle(o.optString("title"))
                    .setThreads(o.optInt("threads"))
                    .setFileName(o.optString("file"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getContentId() {
        return contentId;
    }

    public DownloadInfo setThreads(int threads) {
        this.threads = threads;
        return this;
    }

    public DownloadInfo setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public DownloadInfo setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public DownloadInfo setState(TaskState state) {
        this.state = state;
        return this;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getSid() {
        return sid;
    }

    public DownloadInfo setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public TaskState getState() {
        return state;
    }

    public DownloadInfo setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getThreads() {
        return threads;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null if building the JSON throws; only the six request fields are written.
     */
    @Nullable
    public String toJson(){
        try {
            return new JSONObject()
                    .put("cid", contentId)
                    .put("url", url)
                    .put("file", fileName)
                    .put("title", title)
                    .put("sid", sid)
                    .put("threads", threads)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
