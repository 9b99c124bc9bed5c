/*
 * Shows a contact's picture from its URI when one is given; otherwise it draws a gray circle on a
 * fresh 96-pixel square bitmap, writes the title's first letter on it in white, and shows that
 * bitmap instead.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows a contact's photo, or a round placeholder with the first letter of the title.
 */
public final class ImageUtil {
    private static final int PLACEHOLDER_SIZE = 96;

    private ImageUtil() {
    }

    public static void loadContactImage(Context context, String uri, ImageView imageView, String title) {
        // A non-null URI is shown as it is and returns early, so nothing is drawn; an empty title
        // only matters for the placeholder.
        if (uri != null) {
            imageView.setImageURI(Uri.parse(uri));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        float half = PLACEHOLDER_SIZE / 2f;
        canvas.drawCircle(half, half, half, paint);
        // With a null or empty title the placeholder is the bare gray circle.
        if (!TextUtils.isEmpty(title)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(half);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so this centres the letter vertically: with ascent -36 and
            // descent 10, the baseline is 48 + 13 = 61.
            float baseline = half - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(title.substring(0, 1).toUpperCase(), half, baseline, paint);
        }
        imageView.setImageBitmap(bitmap);
    }
}
