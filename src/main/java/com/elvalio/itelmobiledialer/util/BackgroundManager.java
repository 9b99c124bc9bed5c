package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the background image stored in the app's files dir and keeps the customization flag.
 */
public final class BackgroundManager {
    private static BackgroundManager instance;
    private boolean customizationEnabled;

    private BackgroundManager() {
    }

    public static synchronized BackgroundManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    /** Shows the file from the files dir when it exists; otherwise leaves the view as it is. */
    public void setBackgroundImage(Context context, ImageView imageView, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    /** Remembers whether customization is enabled. */
    public void applyCustomization(Context context, boolean enabled) {
        customizationEnabled = enabled;
    }
}
