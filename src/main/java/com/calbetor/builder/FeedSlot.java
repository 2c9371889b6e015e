package com.calbetor.builder;

/**
 * 信息流广告个性化配置
 */
public class FeedSlot {

    /**
     * This builder declares no members, so it sets no feed options.
     */
    public static final class Builder {
    }
}
