package com.galnera.zeroshop.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtils {

    private static final Map<String, DisplayImageOptions> sOptions = new HashMap<String, DisplayImageOptions>();

    /**
     * Options showing placeholderRes while loading, for an empty URI and on failure, with memory
     * and disk cache on. slot (0, or 1 and 2 for a row's second and third thumbnail) keeps a
     * separate options instance for each image slot.
     */
    public static synchronized DisplayImageOptions getDisplayImageOptions(int slot, int placeholderRes) {
        String key = slot + ":" + placeholderRes;
        DisplayImageOptions options = sOptions.get(key);
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(placeholderRes)
                    .showImageForEmptyUri(placeholderRes)
                    .showImageOnFail(placeholderRes)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            sOptions.put(key, options);
        }
        return options;
    }
}
