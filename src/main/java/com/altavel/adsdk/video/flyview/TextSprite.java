package com.altavel.adsdk.video.flyview;

/** A word flying over the video: an optional icon url, the text and its colour. */
public class TextSprite {
    final String icon;
    final String text;
    final int color;
    float x;

    public TextSprite(String icon, String text, int color) {
        this.icon = icon;
        this.text = text;
        this.color = color;
    }
}
