// Stand-in for RelativePos of the BubbleView library (cpiz), which Maven Central does not serve:
// where the bubble stands relative to its anchor, horizontally and vertically.
package com.cpiz.android.bubbleview;

public class RelativePos {
    private final int horizontalRelate;
    private final int verticalRelate;

    public RelativePos(int horizontalRelate, int verticalRelate) {
        this.horizontalRelate = horizontalRelate;
        this.verticalRelate = verticalRelate;
    }

    public int getHorizontalRelate() {
        return horizontalRelate;
    }

    public int getVerticalRelate() {
        return verticalRelate;
    }
}
