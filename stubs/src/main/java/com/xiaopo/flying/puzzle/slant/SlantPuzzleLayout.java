// Stand-in for PuzzleView (not served here): a template whose pieces are cut by slanted lines.
package com.xiaopo.flying.puzzle.slant;

import android.graphics.PointF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.List;

public abstract class SlantPuzzleLayout extends PuzzleLayout {
    protected SlantPuzzleLayout(List<PointF[]> areas) {
        super(areas);
    }
}
