package com.pelmelix.module.ad;

/**
 * Result returned by the AdManager download, install and active reports.
 */
public enum AdAppReportResult {
    /**
     * 成功
     */
    SUCCEED,
    /**
     * APK 文件不存在
     */
    APP_FILE_NOT_EXIST,
    /**
     * APK 没有安装
     */
    APP_NOT_INSTALL,
    /**
     * APK 没有激活
     */
    APP_NOT_ACTIVE,

    /**
     * H5广告不需要上报这些信息
     */
    H5_NOT_DOWN_INSTALL_ACTIVE,

    /**
     * 重复上报
     */
    REPETITION_REPORT
}
