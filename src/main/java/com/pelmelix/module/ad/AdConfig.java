/*
 * Holds one ad request: a business scene from BUSINESS plus an optional Bundle of extra inputs.
 * The nested enums list key and strategy names, but nothing in this class reads them. AdManager
 * turns each instance into an engine request and logs it through toString. The class declares no
 * equals or hashCode. As a key in the map from AdManager.getMultPositionAdByList, it therefore
 * matches only by instance identity.
 */
package com.pelmelix.module.ad;

import android.os.Bundle;

/**
 * 广告请求配置：业务场景及额外的输入参数
 */
public class AdConfig implements Cloneable {

    /**
     * Stores the Bundle reference as given, so later changes the caller makes to it are seen
     * through getOtherInput. Neither argument is checked, and both may be null.
     */
    public AdConfig(BUSINESS business, Bundle otherInput) {
        mBusiness = business;
        mOtherInput = otherInput;
    }

    public enum BUSINESS {
        CLEAN,//预装清理大师
        TMS_TEST_CLEAN,//预装清理大师测试使用

        YELLOW_PAGE,//黄页模块
        TMS_TEST_YELLOW_PAGE,//黄页模块测试使用

        CAR_OPENING_AD,//车载开屏
        TMS_TEST_CAR_OPENING_AD,//车载开屏测试使用

        NEAR_SERVICE_NET_DETAILS,//新鲜事详情
        TMS_TEST_NEAR_SERVICE_NET_DETAILS,//新鲜事详情 测试使用

        NEAR_SERVICE_BUSINESS,//附近服务商家详情
        TMS_TEST_NEAR_SERVICE_BUSINESS,//附近服务商家详情 测试使用

        NEAR_SERVICE_HOT_RECOMMEND,//热门推荐
        TMS_TEST_NEAR_SERVICE_HOT_RECOMMEND,//热门推荐 测试使用

        TMS_TEST_NEAR_SERVICE_DEMO,//附近服务演示 测试使用

        WIFI_PLUGIN_AD,//wifi插卡广告
        TMS_TEST_WIFI_PLUGIN_AD,//wifi插卡测试使用

        PHONE_PUSH_AD,//离线推送
        TMS_TEST_PHONE_PUSH_AD,//离线推送业务场景 测试使用

        COIN_DOWNLOAD_APP_AD,//金币下载app
        COIN_DOWNLOAD_GAME_AD,//金币下载game
        COIN_CARD_GIVE,//金币卡片赠送
        COIN_VIDEO_EXIT//金币视频退出
    }

    public enum AD_KEY {
        /**
         * 当前广告需要展示几条
         */
        AD_NUM,
        /**
         * 当前的灰度渠道号
         */
        AD_CHANNEL_NO
    }

    /**
     * 黄页相关的额外KEY
     */
    public enum YELLOPAGE_KEY {
        /**
         * 黄页名称
         */
        YELLOPAGE_NAME,
        /**
         * 当前的电话号码
         */
        YELLOPAGE_NUM,
    }

    public enum POSITION_KEY {
        /**
         * 当前的纬度
         */
        LATITUDE,
        /**
         * 当前的经度
         */
        LONGITUDE,
    }

    public enum LBS_MATCH_STRATEGY {
        //传入lbs策略的key,value为LBS_MATCH_STRATEGY
        LBS_MATCH_STRATEGY_KEY,
        //仅尝试基于LBS的匹配策略
        LBS_ONLY,
        //优选尝试基于LBS的匹配策略
        LBS_FIRST
    }

    public BUSINESS mBusiness;
    public Bundle mOtherInput;


    public BUSINESS getBusiness() {
        return mBusiness;
    }

    public Bundle getOtherInput() {
        return mOtherInput;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Gives text such as Business:[CLEAN]OtherInput:[null], with no separator between the two
        // parts; AdManager's log lines use it.
        builder.append("Business:[")
                .append(mBusiness)
                .append("]");
        builder.append("OtherInput:[")
                .append(mOtherInput)
                .append("]");
        return builder.toString();
    }

}
