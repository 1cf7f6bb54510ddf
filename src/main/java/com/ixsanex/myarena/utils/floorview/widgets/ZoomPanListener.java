/*
 * Callbacks for zoom level and pan position changes, each reported as begin, update and end,
 * tagged with the gesture that caused it.
 */
package com.ixsanex.myarena.utils.floorview.widgets;

public interface ZoomPanListener
{
    public enum Origination { DRAG, FLING, PINCH }

    void onZoomBegin(float level, Origination sender);

    void onZoomUpdate(float level, Origination sender);

    void onZoomEnd(float level, Origination sender);

    void onPanBegin(int x, int y, Origination sender);

    void onPanUpdate(int x, int y, Origination sender);

    void onPanEnd(int x, int y, Origination sender);
}
