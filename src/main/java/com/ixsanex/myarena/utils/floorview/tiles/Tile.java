package com.ixsanex.myarena.utils.floorview.tiles;

/**
 * A tile of the map: its origin and its size, in map pixels.
 */
public class Tile {
    public int x;
    public int y;
    public int width;
    public int height;
}
