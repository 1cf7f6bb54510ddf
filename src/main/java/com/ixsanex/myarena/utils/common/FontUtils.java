package com.ixsanex.myarena.utils.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font from the assets once and hands out the same Typeface afterwards.
 */
public class FontUtils {
    private static final HashMap<String, Typeface> mTypefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String path) {
        Typeface typeface = mTypefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            mTypefaces.put(path, typeface);
        }
        return typeface;
    }
}
