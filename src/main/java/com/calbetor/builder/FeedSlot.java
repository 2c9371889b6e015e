/*
 * Holds per-slot feed settings whose defaults are slot "feed", one ad, autoplay on and mute off.
 * The nested Builder writes straight into one FeedSlot and hands that same object out, and
 * LooadFeed copies the values when it is constructed.
 */
package com.calbetor.builder;

/**
 * 信息流广告个性化配置
 */
public class FeedSlot {
    String slotId = "feed";
    int adCount = 1;
    boolean autoPlay = true;
    boolean mute;

    public String getSlotId() {
        return slotId;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Slot "feed" (text and images) or "fvideo" (video); adCount requests are made, one ad each.
     */
    public static final class Builder {
        private final FeedSlot slot = new FeedSlot();

        public Builder setSlotId(String slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            slot.autoPlay = autoPlay;
            return this;
        }

        public Builder setMute(boolean mute) {
            slot.mute = mute;
            return this;
        }

        /**
         * Returns the same instance on every call, so setter calls made after build still change a
         * slot that was already handed out.
         */
        public FeedSlot build() {
            return slot;
        }
    }
}
