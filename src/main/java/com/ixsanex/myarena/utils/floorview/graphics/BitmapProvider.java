package com.ixsanex.myarena.utils.floorview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsanex.myarena.utils.floorview.tiles.Tile;

/**
 * Supplies bitmaps for tiles.
 */
public interface BitmapProvider {
    /**
     * Returns a bitmap from a specified tile and context
     * @param tile      originating tile reference that contains an origin coordinate and a size
     * @param context   current application context
     * @return          a bitmap representing the tile contents
     */
    Bitmap getBitmap(Tile tile, Context context);
}
