/*
 * Tests the adjust, filter and light editors, which read their picture from BitmapHolder.bitmap
 * and hand results back there. solid builds a 60x60 single-colour picture. Each test changes
 * controls, applies, then checks the result code and the pixels. The cases are: a visible change,
 * an apply with nothing changed that leaves the holder as it was, the filter screen's opening
 * state and selection, and an apply before any picture has loaded.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;
import com.zero.magicshow.common.utils.Constants;
import com.zero.magicshow.core.widget.MagicImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tai.mengzhu.circle.adapter.EffectFilterAdapter;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterAdjustLightTest {

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void applyAfterBrightnessAndSharpenHandsBackABrighterPictureWithAStrongerEdge() {
        Bitmap edge = solid(Color.rgb(100, 100, 100));
        // The right half is a lighter grey, so a vertical edge runs at x = 30.
        for (int x = 30; x < 60; x++) for (int y = 0; y < 60; y++) edge.setPixel(x, y, Color.rgb(140, 140, 140));
        PsAdjustActivity activity = Ui.openEditor(PsAdjustActivity.class, edge);
        View bar = activity.findViewById(R.id.adjustSeekBar);
        // A swipe from the middle to the right end pushes the bar above its middle. The same swipe
        // is repeated after switching to sharpening.
        Ui.swipe(bar, bar.getWidth() / 2f, 5, bar.getWidth(), 5);
        Ui.click(activity.findViewById(R.id.rb_adjust_sharpening));
        Ui.swipe(bar, bar.getWidth() / 2f, 5, bar.getWidth(), 5);
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        Ui.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int inside = Color.red(BitmapHolder.bitmap.getPixel(10, 30));
        assertTrue(inside > 200);
        // Brightness lifts the inside at x = 10 above 200, while x = 29, beside the edge, must be
        // more than 50 darker, which shows the stronger edge.
        assertTrue(Color.red(BitmapHolder.bitmap.getPixel(29, 30)) < inside - 50);
    }

    @Test
    public void applyWithEveryValueAtItsDefaultClosesWithoutAResult() {
        Bitmap picture = solid(Color.GRAY);
        PsAdjustActivity activity = Ui.openEditor(PsAdjustActivity.class, picture);
        // Nothing was changed before apply.
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The holder still holds the very same bitmap object.
        assertSame(picture, BitmapHolder.bitmap);
    }

    @Test
    public void fromTheHubUndoRedoAndCompareAreOffAndAFilterPastTheFirstThreeShowsAsSelected() {
        PsFilterActivity activity = Ui.openEditor(PsFilterActivity.class, solid(Color.GRAY));
        // When opened from the hub, undo and redo are disabled and the compare hint is hidden.
        assertFalse(activity.findViewById(R.id.btnImgUndo).isEnabled());
        assertFalse(activity.findViewById(R.id.btnImgRedo).isEnabled());
        assertFalse(activity.findViewById(R.id.tvHand).isShown());
        RecyclerView list = activity.findViewById(R.id.recycler);
        EffectFilterAdapter adapter = (EffectFilterAdapter) list.getAdapter();
        Ui.click(list.getChildAt(1));
        assertEquals(1, adapter.getSelectedPosition());
        Ui.click(list.getChildAt(3));
        assertEquals(3, adapter.getSelectedPosition());
        // Row 3 sets FILTER_TYPES[3] on the image view, so rows map to that array by index.
        assertEquals(Constants.FILTER_TYPES[3], ((MagicImageView) activity.findViewById(R.id.magic_image)).getFilterType());
    }

    @Test
    public void applyBeforeThePictureHasLoadedDoesNothing() {
        // The path does not exist, so the picture never loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PsFilterActivity.class).putExtra("Picture", "/missing.png");
        PsFilterActivity activity = Robolectric.buildActivity(PsFilterActivity.class, intent).setup().get();
        Ui.idle();
        Ui.click(activity.findViewById(R.id.top_bar_right_image));
        // Apply starts no activity when no picture is loaded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLightEffectAtFullStrengthChangesThePictureWhereItIsOpaque() {
        PsLightActivity activity = Ui.openEditor(PsLightActivity.class, solid(Color.WHITE));
        RecyclerView list = activity.findViewById(R.id.lightRecycler);
        // Picks the third light effect and then sets its strength to 100.
        Ui.click(list.getChildAt(2));
        SeekBar strength = activity.findViewById(R.id.lightSeekBar);
        strength.setProgress(100);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotEquals(Color.WHITE, BitmapHolder.bitmap.getPixel(30, 30));
        // The centre changes, but the corner at (1, 1) stays white.
        assertEquals(Color.WHITE, BitmapHolder.bitmap.getPixel(1, 1));
    }
}
