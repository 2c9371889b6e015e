/*
 * Holds one ad as parsed from the server: its creative fields, the tracking URL lists to report at
 * each stage, deep-link and download data, package rules, and retry and cache settings. AdNative
 * receives it as the extra of a type 259 task, accepts it only when resultCode is 0 and the
 * package rules pass, then keeps it in its adList. On a click, AdNative rewrites landingPage and
 * the tracking lists in place and reads the rest to choose between a deep link, a download or
 * AdActivity. It is Serializable and Cloneable, so it can be put in intents or copied.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AdEntity implements Serializable, Cloneable {
    /**
     * Stays -1 until the parser sets it. AdNative treats only 0 as success; any other value goes
     * to the failure path, where msg is passed to the listener if it is non-empty.
     */
    public int resultCode = -1;// 结果
    public String msg;// 消息
    public int adType;// 广告类型
    public String imageUrl;// 图片Url
    public String title;// 标题
    public String desc;// 描述
    public String text;// 文本
    /**
     * Reported with report type 524 and the touch points after each click. For a clickType 1 ad,
     * the list is replaced by a copy with the click id filled in.
     */
    public ArrayList<String> clickUrls = new ArrayList<>();// 点击监测
    public ArrayList<String> impUrls = new ArrayList<>();// 曝光监测
    public int actionType;// 响应类型
    /**
     * Rewritten in place on every open with the click macros filled in. A URL that ends in "apk",
     * contains ".apk" or is judged a download URL is downloaded; any other URL opens in
     * AdActivity.
     */
    public String landingPage;// 广告落地页(包含下载URL)
    public int adWidth;// 广告宽度
    public int adHeight;// 广告高度
    public String logo;// 广告标识图标
    public String html;// html内容
    public String icon;// 小图标
    public String videoUrl;// 视频链接
    public String linkUrl;// 链接广告
    public String landingPic;// 广告着陆页图片
    public HashMap<Integer, ArrayList<String>> progressTrackers = new HashMap<Integer, ArrayList<String>>();// 视频进度播放链接
    public int duration;// 广告播放时长
    public int keepTime;// 广告默认时长
    public String videoHtml;// 视频的壳子
    public ArrayList<String> lpgClickUrls = new ArrayList<>();// 着陆页点击监测地址
    public ArrayList<String> lpgCloseUrls = new ArrayList<>();// 着陆页关闭监测地址
    public ArrayList<String> videoStartUrls = new ArrayList<>();// 视频播放监测
    public ArrayList<String> videoCompleteUrls = new ArrayList<>();// 视频播放完成监测
    public ArrayList<String> videoImpUrls = new ArrayList<>();// 视频展现监测
    public int showType;// 显示类型
    public String packageName;// 文件包名
    public ArrayList<String> pendingUrls = new ArrayList<>();// 待下载监测链接
    public ArrayList<String> downSuccUrls = new ArrayList<>();// 下载成功监测链接
    public ArrayList<String> installSuccUrls = new ArrayList<>();// 下载安装成功监测链接
    /**
     * Passed to AdActivity as "kt", and only when the list is non-empty.
     */
    public ArrayList<String> ktUrls = new ArrayList<>();// 唤醒监测链接
    public ArrayList<String> appActiveUrls = new ArrayList<>();// 激活检测链接
    public int showInterval; // 显示时间控制
    public String md5Hash;// 下载文件校验码
    public int reportType;
    public ArrayList<String> clickNames = new ArrayList<>();// 点击按钮名称
    public boolean isCached;// 是否存在缓存中
    public boolean enabled = true;
    public String installAction; // 安装或激活完成文件的Action
    /**
     * Package-private, unlike the other fields; toString still prints it.
     */
    ArrayList<WordsEntity> words = new ArrayList<>(); // 关键字列表
    public int adFlags;
    public int gotoMiFlag;
    public String appName;// app名字
    public String appIcon;// app图标
    public int isTouch;// 是否保留触摸事件
    public int hideLogo;// 是否隐藏标识
    public int adGroup;
    public int adPriority;
    public int adWeight;
    public int adRank;
    public int adSource;
    public int adSubType;
    /**
     * Tried before the landing page. If some activity can handle it, the landing page is not
     * opened, but the click is still reported.
     */
    public String deepLink;
    /**
     * The value 1 makes a click first fetch landingPage as a type 263 request to get a click id
     * before the ad is opened.
     */
    public int clickType;
    public boolean isPlayGame;// 是否拉手游的广告
    /**
     * denyPackages, havePackages and ruleUrls go to RuleManage.checkPackageRule. When that check
     * fails, the ad is dropped and counted as a failure for the position.
     */
    public String denyPackages;// 拦截包名
    public String havePackages;// 需安装的包名
    public ArrayList<String> ruleUrls = new ArrayList<>();// 规则地址
    public String adLogo;
    /**
     * Index passed to GdtEntity.getClickUrl in AdNative when the click info replaces the landing
     * page.
     */
    public int gdtIndex = 0;// 广点通链接选择
    public String adTag;// 渠道广告标识
    /**
     * Sent as "dtimes" both to the download service and to AdActivity.
     */
    public int downloadTimes = 0;
    public int adVersion;
    /**
     * retryLimit and retryInterval are stored per slot in preferences after a successful load and
     * after a failed result code, but not after a package-rule rejection.
     */
    public int retryLimit = 5;
    public int retryInterval = 1;
    public long cacheTtl = 3600;
    public boolean autoPlay = true;
    public boolean allowSkip = true;
    public String extraText;
    public int showPlayPause; //是否展示播放暂停按钮
    public boolean isMoreTask;
    public String secondImageUrl;// 第二张图
    public String thirdImageUrl;// 第三张图
    public int cacheSize;// 可请求次数
    public int isButton;// 是否显示按钮
    public int buttonId;// 按钮样式
    public int logoId = 1;// 标识样式
    public boolean autoDownload;// 自动下载
    public long adTagTtl = 24;// 视频缓存小时数

    /**
     * Object.clone makes a shallow copy, so the copy shares every list and the progressTrackers
     * map with the original. Changing a list's contents affects both ads, while assigning a new
     * list to a field, as AdNative does with the click-id lists, affects only one. The catch
     * branch, which would return null, cannot run because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        AdEntity adEntity = null;
        try {
            adEntity = (AdEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return adEntity;
    }

    /**
     * Uses short keys and leaves out several fields, such as pendingUrls, lpgClickUrls' neighbours
     * isCached and enabled, and the ranking ints adGroup through adSubType.
     */
    @Override
    public String toString() {
        return "AdEntity{" +
                "res=" + resultCode +
                ", msg='" + msg + '\'' +
                ", adt=" + adType +
                ", img='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", txt='" + text + '\'' +
                ", click=" + clickUrls +
                ", imp=" + impUrls +
                ", act=" + actionType +
                ", lpg='" + landingPage + '\'' +
                ", adw=" + adWidth +
                ", adh=" + adHeight +
                ", logo='" + logo + '\'' +
                ", html='" + html + '\'' +
                ", icon='" + icon + '\'' +
                ", vurl='" + videoUrl + '\'' +
                ", lurl='" + linkUrl + '\'' +
                ", lpic='" + landingPic + '\'' +
                ", pt=" + progressTrackers +
                ", duation=" + duration +
                ", keep=" + keepTime +
                ", vhtml='" + videoHtml + '\'' +
                ", lpgclick=" + lpgClickUrls +
                ", lpgclose=" + lpgCloseUrls +
                ", vs=" + videoStartUrls +
                ", vc=" + videoCompleteUrls +
                ", vi=" + videoImpUrls +
                ", st=" + showType +
                ", pkg='" + packageName + '\'' +
                ", downsucc=" + downSuccUrls +
                ", installsucc=" + installSuccUrls +
                ", kt=" + ktUrls +
                ", appactive=" + appActiveUrls +
                ", sin=" + showInterval +
                ", md5='" + md5Hash + '\'' +
                ", rpt=" + reportType +
                ", cname=" + clickNames +
                ", iaction='" + installAction + '\'' +
                ", gotomi=" + gotoMiFlag +
                ", appname='" + appName + '\'' +
                ", appicon='" + appIcon + '\'' +
                ", istouch=" + isTouch +
                ", hidelogo=" + hideLogo +
                ", dplink='" + deepLink + '\'' +
                ", adlogo='" + adLogo + '\'' +
                ", clktype=" + clickType +
                ", isplaygame=" + isPlayGame +
                ", denypkg='" + denyPackages + '\'' +
                ", havepkg='" + havePackages + '\'' +
                ", ruleurl=" + ruleUrls +
                ", words=" + words +
                '}';
    }
}
