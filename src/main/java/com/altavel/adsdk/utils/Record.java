/*
 * Plain mutable holder of one download's values, with a getter and a setter per field and no logic
 * of its own. Strings start as null and numbers as 0 until they are set. Equality is identity,
 * since neither equals nor hashCode is overridden.
 */
package com.altavel.adsdk.utils;

/**
 * One APK download as DatabaseUtils stores it; a field left null (or 0) is not written by an update.
 */
public class Record {
    /**
     * Identifier of the stored record; stays 0 when never set.
     */
    private long id;
    private String downloadUrl;
    private String packageName;
    private String clickNames;
    private String installAction;
    private String downloadedReportUrls;
    private String installSuccUrls;
    private String appActiveUrls;
    private String md5;
    private int showInterval;
    private int reportType;
    private String appName;
    private String iconUrl;
    /**
     * An int that defaults to 0; the values it takes are chosen by callers, not here.
     */
    private int status;
    /**
     * Path of the downloaded file; Utils.fileExists returns false for a null or empty path.
     */
    private String filePath;
    private int dateCode;
    /**
     * Kept exactly as given; nothing here computes it from the other fields.
     */
    private int hash;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClickNames() {
        return clickNames;
    }

    public void setClickNames(String clickNames) {
        this.clickNames = clickNames;
    }

    public String getInstallAction() {
        return installAction;
    }

    public void setInstallAction(String installAction) {
        this.installAction = installAction;
    }

    public String getDownloadedReportUrls() {
        return downloadedReportUrls;
    }

    public void setDownloadedReportUrls(String downloadedReportUrls) {
        this.downloadedReportUrls = downloadedReportUrls;
    }

    public String getInstallSuccUrls() {
        return installSuccUrls;
    }

    public void setInstallSuccUrls(String installSuccUrls) {
        this.installSuccUrls = installSuccUrls;
    }

    public String getAppActiveUrls() {
        return appActiveUrls;
    }

    public void setAppActiveUrls(String appActiveUrls) {
        this.appActiveUrls = appActiveUrls;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDateCode() {
        return dateCode;
    }

    public void setDateCode(int dateCode) {
        this.dateCode = dateCode;
    }

    public int getHash() {
        return hash;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }
}
