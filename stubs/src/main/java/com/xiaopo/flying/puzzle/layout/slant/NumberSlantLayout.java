// Stand-in for PuzzleView's demo layouts (not served here): a slanted template by piece count and theme; getTheme()
// is its theme.
package com.xiaopo.flying.puzzle.layout.slant;

import android.graphics.PointF;

import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

import java.util.List;

public class NumberSlantLayout extends SlantPuzzleLayout {
    private final int theme;

    public NumberSlantLayout(int theme, List<PointF[]> areas) {
        super(areas);
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }
}
