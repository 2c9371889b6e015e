/*
 * Turns engine display models into style-tagged ad entities. A static table maps each numeric
 * template type to an AD_STYLE. parserFormAdDisplayModel looks up the template and returns null
 * for unknown ones. It then copies the text, icon, link and package fields and puts the single
 * main image in the field that fits the style. The list parser and the one-argument overload call
 * that method with a null business, and toString prints only the fields that fit the style and
 * type.
 */
package com.pelmelix.module.ad;

import android.util.Log;
import android.util.SparseArray;

import evnovan.Logger;
import evnovan.AdDisplayModel;

import java.util.ArrayList;
import java.util.List;

public class StyleAdEntity extends BaseAdEntity {

    public enum AD_STYLE{
        NORMAL_AD,//标题加图标的形式
        TITLE_AD,//标题的形式
        THREE_PIC_AD,//三张图片广告
        BIG_PIC_AD,//大图片广告
        FULL_SCREEN_AD,//全屏广告
        LARGE_AD//大型广告
    }

    public enum AD_TYPE{
        H5,
        APP
    }

    /**
     * Raw template type from the display model; mAdStyle is derived from it through mStyleMap.
     */
    public int mStyleId;//样式Id
    public AD_STYLE mAdStyle;//具体的广告样式
    public AD_TYPE mAdType;//当前的广告类型
    public String mUniqueKey;//广告唯一Key
    public String mMainTitle;//文案的主标题
    public String mSubTitle;//文案的副标题
    public String mBtnText;//文案的按钮名字
    public String mFullScreenPicUrl;//全屏广告图片
    public String mBigPicUrl;//大图url
    public String mThreePicUrl;//三张小图url
    public String mIconUrl;//小图标url
    public String mPkgName;//包名
    public String mDownloadUrl;//下载地址，如果是app则为此项有值
    public String mJumpUrl;//落地页url，如果是H5则为此项有值
    public String mVideoUrl;//广告视频地址
    /**
     * Only the two-argument parser sets it; the other parsers leave it null.
     */
    public AdConfig.BUSINESS mBusiness;
    public static final SparseArray<AD_STYLE> mStyleMap;


    static{
        // Several template types share a style: 198 and 185 give NORMAL_AD, 199, 258, 244 and 187
        // give TITLE_AD, and 200 and 232 give BIG_PIC_AD. For any type not put here, the parser
        // returns null.
        mStyleMap = new SparseArray<>();
        mStyleMap.put(199,AD_STYLE.TITLE_AD);
        mStyleMap.put(198,AD_STYLE.NORMAL_AD);
        mStyleMap.put(200,AD_STYLE.BIG_PIC_AD);
        mStyleMap.put(201,AD_STYLE.THREE_PIC_AD);
        mStyleMap.put(210,AD_STYLE.FULL_SCREEN_AD);
        mStyleMap.put(232,AD_STYLE.BIG_PIC_AD);
        mStyleMap.put(238,AD_STYLE.LARGE_AD);

        mStyleMap.put(185,AD_STYLE.NORMAL_AD);
        mStyleMap.put(258,AD_STYLE.TITLE_AD);
        mStyleMap.put(244,AD_STYLE.TITLE_AD);
        mStyleMap.put(187,AD_STYLE.TITLE_AD);

    }

    public static StyleAdEntity parserFormAdDisplayModel(AdDisplayModel originAdDisplayModel, AdConfig.BUSINESS business){
        // A null model gives null, not an exception.
        if(null == originAdDisplayModel){
            return null;
        }
        // An unknown template is logged as an error and dropped. It is not given a default style.
        if(null == mStyleMap.get(originAdDisplayModel.templateType)){
            Logger.log(Log.ERROR, "StyleAdEntity", "[templateType : "
                    + originAdDisplayModel.templateType
                    + "] no style index" );
            return null;
        }
        StyleAdEntity styleAdEntity = new StyleAdEntity();
        // Only contentType 2 gives APP; any other value gives H5.
        styleAdEntity.mAdType = originAdDisplayModel.contentType == 2 ? AD_TYPE.APP :AD_TYPE.H5;
        styleAdEntity.mStyleId = originAdDisplayModel.templateType;
        styleAdEntity.mUniqueKey = originAdDisplayModel.uniqueKey;
        // Looked up again with the key checked above, so it is not null here.
        styleAdEntity.mAdStyle = mStyleMap.get(styleAdEntity.mStyleId);
        styleAdEntity.mMainTitle = originAdDisplayModel.text1;
        styleAdEntity.mSubTitle = originAdDisplayModel.text2;
        styleAdEntity.mBtnText = originAdDisplayModel.text3;
        styleAdEntity.mIconUrl = originAdDisplayModel.imageUrl2;
        styleAdEntity.mJumpUrl = originAdDisplayModel.jumpUrl;
        styleAdEntity.mDownloadUrl = originAdDisplayModel.appDownloadUrl;
        styleAdEntity.mVideoUrl = originAdDisplayModel.videoUrl;
        styleAdEntity.mPkgName = originAdDisplayModel.packageName;
        styleAdEntity.mBusiness = business;
        // imageUrl1 goes to the field that matches the style. For template 232, which is
        // BIG_PIC_AD, it goes into mBigPicUrl, as it also does for LARGE_AD. NORMAL_AD and
        // TITLE_AD, such as template 187, keep no main image.
        if(styleAdEntity.mAdStyle == AD_STYLE.BIG_PIC_AD){
            styleAdEntity.mBigPicUrl = originAdDisplayModel.imageUrl1;
        }else if(styleAdEntity.mAdStyle == AD_STYLE.THREE_PIC_AD){
            styleAdEntity.mThreePicUrl = originAdDisplayModel.imageUrl1;
        }else if(styleAdEntity.mAdStyle == AD_STYLE.FULL_SCREEN_AD){
            styleAdEntity.mFullScreenPicUrl = originAdDisplayModel.imageUrl1;
        }else if(styleAdEntity.mAdStyle == AD_STYLE.LARGE_AD){
            styleAdEntity.mBigPicUrl = originAdDisplayModel.imageUrl1;
        }
        return styleAdEntity;
    }

    public static List<StyleAdEntity> parserFormAdDisplayModelList(List<AdDisplayModel> originAdDisplayModels){
        // Null input gives null, while an empty list gives an empty list.
        if(null == originAdDisplayModels){
            return null;
        }
        List<StyleAdEntity> results = new ArrayList<>();
        StyleAdEntity styleAdEntity;
        for(AdDisplayModel item : originAdDisplayModels){
            // Null entries and entries with an unknown template are skipped, so the result can be
            // shorter than the input. For example, three models with one unmapped template give
            // two entities.
            if(null != (styleAdEntity = parserFormAdDisplayModel(item, null))){
                results.add(styleAdEntity);
            }
        }
        return results;
    }

    public static StyleAdEntity parserFormAdDisplayModel(AdDisplayModel originAdDisplayModel){
        // Leaves mBusiness null; callers that need the business must use the two-argument form.
        return parserFormAdDisplayModel(originAdDisplayModel, null);
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("mAdStyle : [")
                .append(mAdStyle)
                .append("]\n");
        builder.append("mStyleId : [")
                .append(mStyleId)
                .append("]\n");
        builder.append("mAdType : [")
                .append(mAdType)
                .append("]\n");
        builder.append("mMainTitle : [")
                .append(mMainTitle)
                .append("]\n");
        builder.append("mSubTitle :[")
                .append(mSubTitle)
                .append("]\n");
        builder.append("mBtnText : [")
                .append(mBtnText)
                .append("]\n");
        builder.append("mIconUrl : [")
                .append(mIconUrl)
                .append("]\n");
        // Prints the picture field the parser fills for this style; NORMAL_AD and TITLE_AD print
        // none.
        if(mAdStyle == AD_STYLE.BIG_PIC_AD){
            builder.append("mBigPicUrl : [")
                    .append(mBigPicUrl)
                    .append("]\n");
        }else if(mAdStyle == AD_STYLE.THREE_PIC_AD){
            builder.append("mThreePicUrl : [")
                    .append(mThreePicUrl)
                    .append("]\n");
        }else if(mAdStyle == AD_STYLE.FULL_SCREEN_AD){
            builder.append("mFullScreenPicUrl : [")
                    .append(mFullScreenPicUrl)
                    .append("]\n");
        }else if(mAdStyle == AD_STYLE.LARGE_AD){
            builder.append("mBigPicUrl : [")
                    .append(mBigPicUrl)
                    .append("]\n");
        }
        // Any type other than APP, including a null mAdType, prints the jump url instead of the
        // package name and download url.
        if(mAdType == AD_TYPE.APP){
            builder.append("mPkgName : [")
                    .append(mPkgName)
                    .append("]\n");
            builder.append("mDownloadUrl : [")
                    .append(mDownloadUrl)
                    .append("]\n");
        }else{
            builder.append("mJumpUrl : [")
                    .append(mJumpUrl)
                    .append("]\n");
        }
        // mUniqueKey and mBusiness are not printed.
        builder.append("mVideoUrl : [")
                .append(mVideoUrl)
                .append("]\n");
        return builder.toString();
    }
}
