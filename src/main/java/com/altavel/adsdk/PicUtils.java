/*
 * Converts ad images between encoded bytes, Bitmap and Drawable, and loads images shipped in the
 * app's assets, such as numbered close-button images; each method is a standalone static helper
 * with no shared state.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PicUtils {
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Null gives null, and bytes that don't decode as an image also give null from
        // BitmapFactory.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable already wraps a bitmap, so that bitmap is handed back without
            // drawing anything.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a fixed size, such as plain colours, report -1, and createBitmap
        // rejects sizes below 1, so each side is kept at one pixel or more.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** An image from the app's assets, or null when it has none under that name. */
    public static Drawable getAssetDrawable(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            Drawable d = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            in.close();
            return d;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The close button image for a button id, or null so that a plain button is drawn. */
    public static Drawable getButtonDrawable(Context context, int btnId) {
        // For example, id 3 looks up "uniplayad_close_3.png".
        return getAssetDrawable(context, "uniplayad_close_" + btnId + ".png");
    }
}
