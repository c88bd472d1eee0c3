/*
 * Tests the rotate and flip screen on a 2x1 red-blue picture passed through BitmapHolder.bitmap,
 * which is also where an applied result comes back. Apply writes the edited bitmap there with
 * RESULT_OK. Reset followed by apply, and back, leave the original object in place, and opening
 * with no picture closes the screen at once.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.camerasm.cskwe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsRotateActivityTest {

    /** A 2x1 picture: red on the left, blue on the right. */
    private static Bitmap redBlue() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);
        return bitmap;
    }

    /**
     * The picture must be in BitmapHolder before setup, because the screen reads it while being
     * built.
     */
    private static PsRotateActivity open(Bitmap picture) {
        BitmapHolder.bitmap = picture;
        return Robolectric.buildActivity(PsRotateActivity.class).setup().get();
    }

    /**
     * Clicks and then runs everything queued on the main looper, so the screen's posted work is
     * done before the test looks at the result.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rotateFlipAndApplyHandBackTheEditedPicture() {
        PsRotateActivity activity = open(redBlue());
        // Counter-clockwise: the right side (blue) comes to the top.
        click(activity, R.id.rotateButton);
        // Mirrored top to bottom: red is on top again.
        click(activity, R.id.flipVerticalButton);
        click(activity, R.id.topbar_right_btn);

        // Rotation swapped the sides, so the 2x1 input becomes 1 wide and 2 high, with red at
        // (0,0) and blue at (0,1).
        Bitmap result = BitmapHolder.bitmap;
        assertEquals(1, result.getWidth());
        assertEquals(2, result.getHeight());
        assertEquals(Color.RED, result.getPixel(0, 0));
        assertEquals(Color.BLUE, result.getPixel(0, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetBringsBackTheOpenedPictureAndBackChangesNothing() {
        Bitmap picture = redBlue();
        PsRotateActivity activity = open(picture);
        click(activity, R.id.flipHorizontalButton);
        click(activity, R.id.rotateResetButton);
        click(activity, R.id.topbar_right_btn);
        // assertSame shows that reset brings back the very bitmap that was opened, not an equal
        // copy.
        assertSame(picture, BitmapHolder.bitmap);

        activity = open(picture);
        click(activity, R.id.rotateButton);
        // Back after a rotation cancels: the holder still holds the original object and the result
        // is RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertSame(picture, BitmapHolder.bitmap);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void flipHorizontalMirrorsLeftAndRight() {
        PsRotateActivity activity = open(redBlue());
        // Mirroring left and right swaps the two pixels: blue moves to x 0 and red to x 1.
        click(activity, R.id.flipHorizontalButton);
        click(activity, R.id.topbar_right_btn);
        assertEquals(Color.BLUE, BitmapHolder.bitmap.getPixel(0, 0));
        assertEquals(Color.RED, BitmapHolder.bitmap.getPixel(1, 0));
    }

    @Test
    public void withoutAPictureTheScreenClosesAtOnce() {
        // With a null picture the screen finishes during setup and writes nothing into the holder.
        PsRotateActivity activity = open(null);
        assertTrue(activity.isFinishing());
        assertNull(BitmapHolder.bitmap);
    }
}
