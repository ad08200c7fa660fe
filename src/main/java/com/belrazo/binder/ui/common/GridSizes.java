package com.belrazo.binder.ui.common;

/**
 * Sizes of the thumbnails in grids: sizes is the pixel size covers are loaded at; the item sizes
 * are a grid cell's width and height in dp on phones and on tablets.
 */
public final class GridSizes {
    public static final int[] sizes = {256, 256};
    public static final int[] PHONE_ITEM_SIZES = {100, 100};
    public static final int[] TABLET_ITEM_SIZES = {150, 150};

    private GridSizes() {
    }
}
