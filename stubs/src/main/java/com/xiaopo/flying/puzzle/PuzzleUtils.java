// Stand-in for PuzzleView's demo PuzzleUtils (not served here): every template, and the lookup of one by type
// (0 slant, 1 straight), piece count and theme.
package com.xiaopo.flying.puzzle;

import android.graphics.PointF;

import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout;
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PuzzleUtils {
    private PuzzleUtils() {
    }

    private static PointF[] rect(float l, float t, float r, float b) {
        return new PointF[]{new PointF(l, t), new PointF(r, t), new PointF(r, b), new PointF(l, b)};
    }

    private static PointF[] quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        return new PointF[]{new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4)};
    }

    /**
     * This stub offers only these eight templates, for two to four pieces, where the library's
     * demo list covers many more piece counts and themes, so any other count or theme finds no
     * template here.
     */
    public static List<PuzzleLayout> getAllPuzzleLayouts() {
        List<PuzzleLayout> all = new ArrayList<>();
        all.add(new NumberStraightLayout(0, Arrays.asList(rect(0, 0, .5f, 1), rect(.5f, 0, 1, 1))));
        all.add(new NumberStraightLayout(1, Arrays.asList(rect(0, 0, 1, .5f), rect(0, .5f, 1, 1))));
        all.add(new NumberSlantLayout(0, Arrays.asList(quad(0, 0, .6f, 0, .4f, 1, 0, 1), quad(.6f, 0, 1, 0, 1, 1, .4f, 1))));
        all.add(new NumberStraightLayout(0, Arrays.asList(rect(0, 0, 1 / 3f, 1), rect(1 / 3f, 0, 2 / 3f, 1), rect(2 / 3f, 0, 1, 1))));
        all.add(new NumberStraightLayout(1, Arrays.asList(rect(0, 0, .5f, 1), rect(.5f, 0, 1, .5f), rect(.5f, .5f, 1, 1))));
        all.add(new NumberSlantLayout(0, Arrays.asList(quad(0, 0, .4f, 0, .25f, 1, 0, 1),
                quad(.4f, 0, .75f, 0, .6f, 1, .25f, 1), quad(.75f, 0, 1, 0, 1, 1, .6f, 1))));
        all.add(new NumberStraightLayout(0, Arrays.asList(rect(0, 0, .5f, .5f), rect(.5f, 0, 1, .5f), rect(0, .5f, .5f, 1), rect(.5f, .5f, 1, 1))));
        all.add(new NumberStraightLayout(1, Arrays.asList(rect(0, 0, 1, .25f), rect(0, .25f, 1, .5f), rect(0, .5f, 1, .75f), rect(0, .75f, 1, 1))));
        return all;
    }

    /** The template of this type (0 slant, 1 straight), piece count and theme, or null. */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceSize, int themeId) {
        for (PuzzleLayout layout : getAllPuzzleLayouts()) {
            boolean slant = layout instanceof NumberSlantLayout;
            int theme = slant ? ((NumberSlantLayout) layout).getTheme() : ((NumberStraightLayout) layout).getTheme();
            if ((type == 0) == slant && layout.getAreaCount() == pieceSize && theme == themeId) return layout;
        }
        return null;
    }
}
