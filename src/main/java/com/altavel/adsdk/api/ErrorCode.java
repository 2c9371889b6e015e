/*
 * Error conditions the SDK reports, each pairing a Chinese message with a four-digit code held as
 * a string, so compare codes with equals. The declaration order does not follow the numbers (4006
 * comes before 4003), so ordinal() cannot stand in for the code.
 */
package com.altavel.adsdk.api;

public enum ErrorCode {
    /**
     * 1000 其他异常
     */
    TRY_EXCEPTION("异常捕获,请查看控制台错误日志.", "1000"),
    /**
     * 2000 appId不能为空
     */
    APPID_ERRO("APPID不能为空", "2000"),
    /**
     * 2001 容器尺寸异常
     */
    REQUEST_ADROOM_ERR("容器尺寸异常.", "2001"),
    /**
     * 2002 父容器校验失败
     */
    ADROOM_ERR("父容器校验失败.", "2002"),
    /**
     * 3000 暂无填充
     */
    AD_NOT_FOUND("暂无填充", "3000"),
    /**
     * 3001 后台其他限制
     */
    FOUND_AD_ERR("后台其他限制", "3001"),
    /**
     * 4000 连续5次请求返回失败后,1小时内不能发送请求
     */
    NOT_SEND_REQUEST_ONEHOUS_LIMIT("连续5次请求返回失败后,1小时内不能发送请求", "4000"),
    /**
     * 4001 本地请求频率限制6秒
     */
    APP_FREQUENCY_LIMIT("本地请求频率限制6秒", "4001"),
    /**
     * 4002 参数错误,SDK获取授权数据失败.
     */
    PARAMETER_ERR_LIMIT("参数错误,SDK获取授权数据失败.", "4002"),
    /**
     * 4006 清单文件缺少配置.
     */
    MANIFESTS_ERR("清单文件缺少配置.", "4006"),
    /**
     * 4003包名规则控制
     */
    PKG_RULE_LIMIT("包名规则控制", "4003"),
    /**
     * 4004 请求中
     */
    REQUEST_STATE_LIMIT("请求中", "4004"),
    /**
     * 5000 素材错误
     */
    MATERIAL_ERR("素材错误", "5000");

    /**
     * Both fields start empty and the constructor always sets them; the getters return them
     * unchanged.
     */
    private String message = "";
    private String code = "";

    private ErrorCode(String message, String code) {
        this.message = message;
        this.code = code;
    }


    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
