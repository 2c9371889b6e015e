/*
 * Holds a yellow page ad as public fields: a phone name and number, titles, a logo url and an H5
 * url.
 */
package com.pelmelix.module.ad;

public class AdEntity extends BaseAdEntity {
    public String mYellowName;//电话名
    public String mYellowNumber;//电话号码
    public String mTitle;//标题
    public String mSubTitle;//副标题
    public String mLogoUrl;//logo图片url
    public String mH5Url;//使用h5打开


    @Override
    public String toString() {
        // Prints each field on its own line as name:[value]; a null field prints as null.
        StringBuilder builder = new StringBuilder();
        builder.append("mYellowName:[").append(mYellowName).append("]\n");
        builder.append("mYellowNumber:[").append(mYellowNumber).append("]\n");
        builder.append("mTitle:[").append(mTitle).append("]\n");
        builder.append("mSubTitle:[").append(mSubTitle).append("]\n");
        builder.append("mLogoUrl:[").append(mLogoUrl).append("]\n");
        builder.append("mH5Url:[").append(mH5Url).append("]\n");
        return builder.toString();
    }
}
