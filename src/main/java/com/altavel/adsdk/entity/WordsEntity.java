/*
 * Keeps one ad key word and its colour string as a serializable value with no setters.
 */
package com.altavel.adsdk.entity;

import java.io.Serializable;

/** A key word an ad shows, with its colour ("#rrggbb"). */
public class WordsEntity implements Serializable {
    private String text;
    private String color;

    public WordsEntity(String text, String color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    @Override
    public String toString() {
        // For example, this gives {text=Sale, color=#ff0000}.
        return "{text=" + text + ", color=" + color + "}";
    }
}
