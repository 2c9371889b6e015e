package com.pelmelix.module.ad;

/**
 * 广告实体基类，用于广告展示、点击等上报
 */
public abstract class BaseAdEntity {
}
