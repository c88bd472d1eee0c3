/*
 * Tests the text and sticker editors, which take the picture from BitmapHolder.bitmap and write
 * the applied result back there. The text test adds HELLO through a dialog and picks a colour by
 * swiping the hue picker. It then counts red pixels in the result. The sticker tests open the
 * first sticker type, then check what a placed sticker draws, the list each type shows, and that
 * back closes the open panel before it closes the screen.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndStickerTest {

    /**
     * A 200x200 pure-white canvas, so any other exact colour in the result must come from the
     * edit.
     */
    private static Bitmap white() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /**
     * Counts exact ARGB matches over every pixel; for white() that is 40,000 reads, and
     * anti-aliased edge pixels do not count.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void aTypedTextColouredAndAppliedShowsInTheReturnedPicture() {
        BitmapHolder.bitmap = white();
        PsTxtActivity2 activity = Robolectric.buildActivity(PsTxtActivity2.class).setup().get();
        // The font list must hold items before text is added; the test waits for that first.
        Ui.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.typefaceRecycler)).getAdapter().getItemCount() > 0);
        Ui.click(activity.findViewById(R.id.addTextButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        Ui.first(content, EditText.class).setText("HELLO");
        Ui.clickText(content, "确定");
        // rb_txt2 is tapped before the swipe on colorPicker, so the colour is chosen for the text
        // just added.
        Ui.click(activity.findViewById(R.id.rb_txt2));
        View hue = activity.findViewById(R.id.colorPicker);
        // A zero-length swipe at x 0, y 5 picks the hue at the picker's start. More than 20 pure
        // red pixels then show the text was drawn in red.
        Ui.swipe(hue, 0, 5, 0, 5);
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(count(BitmapHolder.bitmap, Color.RED) > 20);
    }

    @Test
    public void applyWithNoTextShowsTheTip() throws Exception {
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "t.png", 50, 50, Color.WHITE);
        // The holder is cleared first, so the wait below ends only once this screen has loaded the
        // file named in the Picture extra.
        BitmapHolder.bitmap = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PsTxtActivity.class).putExtra("Picture", picture.getAbsolutePath());
        PsTxtActivity activity = Robolectric.buildActivity(PsTxtActivity.class, intent).setup().get();
        Ui.waitFor(() -> BitmapHolder.bitmap != null);
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("文字未添加"));
        // Applying with no text shows the "文字未添加" tip and keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    private static PsStickerActivity openStickers() {
        BitmapHolder.bitmap = white();
        PsStickerActivity activity = Robolectric.buildActivity(PsStickerActivity.class).setup().get();
        Ui.idle();
        // Taps the first sticker type and runs 300 ms of delayed work, which opens stickerPanel as
        // backFirstClosesAnOpenPanel relies on.
        Ui.click(((RecyclerView) activity.findViewById(R.id.recyclerStickerType)).getChildAt(0));
        Ui.idleFor(300);
        return activity;
    }

    @Test
    public void aStickerAddedAndAppliedShowsInTheReturnedPicture() {
        PsStickerActivity activity = openStickers();
        RecyclerView stickers = activity.findViewById(R.id.recyclerSticker);
        Ui.waitFor(() -> stickers.getChildCount() > 0);
        Ui.click(stickers.getChildAt(0));
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The centre pixel takes the first sticker's colour, while (2,2) stays white, so the
        // sticker is placed in the middle and does not cover the whole picture.
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), BitmapHolder.bitmap.getPixel(100, 100));
        assertEquals(Color.WHITE, BitmapHolder.bitmap.getPixel(2, 2));
    }

    @Test
    public void eachStickerTypeShowsItsOwnStickers() {
        PsStickerActivity activity = openStickers();
        Ui.click(((RecyclerView) activity.findViewById(R.id.recyclerStickerType)).getChildAt(1));
        RecyclerView stickers = activity.findViewById(R.id.recyclerSticker);
        // The type at index 1 must show exactly sticker_5 to sticker_8, in that order.
        assertEquals(Arrays.asList(R.mipmap.sticker_5, R.mipmap.sticker_6, R.mipmap.sticker_7, R.mipmap.sticker_8),
                ((BaseQuickAdapter<?, ?>) stickers.getAdapter()).getData());
    }

    @Test
    public void backFirstClosesAnOpenPanel() {
        PsStickerActivity activity = openStickers();
        View panel = activity.findViewById(R.id.stickerPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first back only hides the panel after 300 ms of delayed work and leaves the screen
        // open; the second back finishes it.
        activity.onBackPressed();
        Ui.idleFor(300);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, panel.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
