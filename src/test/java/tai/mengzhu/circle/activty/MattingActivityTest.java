/*
 * Checks the matting screen: a horizontal stroke through the middle of a red picture marks the
 * area to keep. Undo and redo buttons track that stroke, and saving sends a cut-out in which
 * unmarked pixels are fully transparent. Saving with nothing marked shows a tip instead. Each test
 * first fills BitmapHolder.bitmap, because the screen reads its picture from there when it is
 * built.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MattingActivityTest {

    /**
     * The 100x100 red picture is stored before the activity is built, and the third mode item,
     * index 2, is tapped before returning, so both tests draw with that mode.
     */
    private static MattingActivity openWithThickBrush() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        BitmapHolder.bitmap = red;
        MattingActivity activity = Robolectric.buildActivity(MattingActivity.class).setup().get();
        Ui.idle();
        Ui.click(((RecyclerView) activity.findViewById(R.id.modeList)).getChildAt(2));
        return activity;
    }

    @Test
    public void aMarkedBandIsKeptAndTheRestIsTransparentWithUndoAndRedo() {
        MattingActivity activity = openWithThickBrush();
        View matting = activity.findViewById(R.id.mattingView);
        float middle = matting.getHeight() / 2f;
        // One swipe from the left edge to the right at half height marks a band across the middle.
        Ui.swipe(matting, 0, middle, matting.getWidth(), middle);
        View undo = activity.findViewById(R.id.undoButton), redo = activity.findViewById(R.id.redoButton);
        // Undo is enabled after one stroke; undoing it empties the history, so undo turns off and
        // redo turns on. Redo then brings the stroke back before saving.
        assertTrue(undo.isEnabled());
        Ui.click(undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        Ui.click(redo);

        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
        // Width stays 100, so the cut-out is the full frame. (50,50) sits in the stroked band and
        // keeps its red, while (50,2), near the top edge, must have alpha 0.
        Bitmap cut = BitmapHolder.resultBitmap;
        assertEquals(100, cut.getWidth());
        assertEquals(Color.RED, cut.getPixel(50, 50));
        assertEquals(0, Color.alpha(cut.getPixel(50, 2)));
    }

    @Test
    public void saveWithNothingMarkedShowsTheTip() {
        MattingActivity activity = openWithThickBrush();
        // No swipe was made, so saving must raise the "请先绘制抠图区域" tip.
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("请先绘制抠图区域"));
    }
}
