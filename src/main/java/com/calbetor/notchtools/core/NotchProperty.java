package com.calbetor.notchtools.core;

/** The screen's notch (display cutout) as found for an activity. */
public class NotchProperty {
    private final int notchHeight;

    public NotchProperty(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    /** Height in px of the cutout at the top, 0 without one. */
    public int getNotchHeight() {
        return notchHeight;
    }
}
