// Stand-in for PuzzleView (not served here): a jigsaw template, its pieces as polygons in the unit square.
package com.xiaopo.flying.puzzle;

import android.graphics.PointF;

import java.util.List;

public abstract class PuzzleLayout {
    private final List<PointF[]> areas;

    protected PuzzleLayout(List<PointF[]> areas) {
        this.areas = areas;
    }

    /** The number of pieces. */
    public int getAreaCount() {
        return areas.size();
    }

    public List<PointF[]> getAreas() {
        return areas;
    }
}
