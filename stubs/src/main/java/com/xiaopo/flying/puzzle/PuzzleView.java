// Stand-in for PuzzleView (not served here): draws a template's lines and each piece's picture, centre-cropped
// into its area.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    private PuzzleLayout layout;
    private final List<Bitmap> pieces = new ArrayList<>();
    private boolean needDrawLine, needDrawOuterLine, touchEnable = true;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint picture = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(4f);
        line.setColor(Color.WHITE);
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        this.layout = layout;
        invalidate();
    }

    public void setNeedDrawLine(boolean need) {
        needDrawLine = need;
    }

    public void setNeedDrawOuterLine(boolean need) {
        needDrawOuterLine = need;
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public void setLineColor(int color) {
        line.setColor(color);
        invalidate();
    }

    /** The pictures of the pieces, in area order. */
    public void addPieces(List<Bitmap> bitmaps) {
        pieces.addAll(bitmaps);
        invalidate();
    }

    private Path pathOf(PointF[] area) {
        Path path = new Path();
        path.moveTo(area[0].x * getWidth(), area[0].y * getHeight());
        for (int i = 1; i < area.length; i++) path.lineTo(area[i].x * getWidth(), area[i].y * getHeight());
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout == null) return;
        List<PointF[]> areas = layout.getAreas();
        for (int i = 0; i < areas.size() && i < pieces.size(); i++) {
            Path path = pathOf(areas.get(i));
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Bitmap bitmap = pieces.get(i);
            float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2, bounds.centerY() - bitmap.getHeight() * scale / 2);
            int save = canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, matrix, picture);
            canvas.restoreToCount(save);
        }
        if (needDrawLine) {
            for (PointF[] area : areas) canvas.drawPath(pathOf(area), line);
        }
        if (needDrawOuterLine) canvas.drawRect(0, 0, getWidth(), getHeight(), line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger does not move, zoom or swap pieces in this stub, unlike PuzzleView, where
        // pieces can be dragged and scaled by touch; the stub only passes the touch on to View
        // when touch is enabled.
        return touchEnable && super.onTouchEvent(event);
    }
}
