// Stand-in for PuzzleView's demo layouts (not served here): a template of straight cuts by piece count and theme;
// getTheme() is its theme.
package com.xiaopo.flying.puzzle.layout.straight;

import android.graphics.PointF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.List;

public class NumberStraightLayout extends PuzzleLayout {
    private final int theme;

    public NumberStraightLayout(int theme, List<PointF[]> areas) {
        super(areas);
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }
}
