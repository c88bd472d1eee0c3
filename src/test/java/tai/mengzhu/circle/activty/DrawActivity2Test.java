/*
 * Exercises the drawing screen by swiping strokes across its doodle view, picking colours and the
 * eraser, then saving and decoding the JPEG written to the app's save folder. openBlank starts the
 * screen through its companion start method with an empty path. It then waits until the doodle
 * view, the first child of the container, has a width, because strokes sent earlier would land on
 * a zero-sized view. save taps the top bar button, waits for the activity to finish and expects
 * exactly one JPEG. Each test grants storage write permission first.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivity2Test {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static DrawActivity2 openBlank() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The intent built by start is caught on the host and replayed, so the screen gets the
        // same extras a real caller would pass.
        DrawActivity2.Companion.start(host, "", 1);
        DrawActivity2 activity = Robolectric.buildActivity(DrawActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> ((FrameLayout) activity.findViewById(R.id.flContainer)).getChildAt(0).getWidth() > 0);
        return activity;
    }

    private static View doodle(DrawActivity2 activity) {
        return ((FrameLayout) activity.findViewById(R.id.flContainer)).getChildAt(0);
    }

    private static void strokeAcrossTheMiddle(DrawActivity2 activity) {
        View doodle = doodle(activity);
        // A level stroke at half the height, running from a quarter to three quarters of the
        // width, so it crosses the centre pixel the tests sample.
        Ui.swipe(doodle, doodle.getWidth() / 4f, doodle.getHeight() / 2f, doodle.getWidth() * 3 / 4f, doodle.getHeight() / 2f);
    }

    /** Saves and reads back the JPEG written. */
    private static Bitmap save(DrawActivity2 activity) {
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        Ui.waitFor(activity::isFinishing);
        // Only .jpg files are counted, and exactly one must exist.
        File[] saved = new File(App.getInstance().getSavePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getAbsolutePath());
    }

    @Test
    public void strokesInACustomColourAndThenAPaletteColourAreSavedInTheJpeg() {
        DrawActivity2 activity = openBlank();
        RecyclerView colors = activity.findViewById(R.id.rvColor);
        // The last palette entry opens the custom colour dialog. Scrolling to it and idling binds
        // that row, so it is the last child when clicked.
        colors.scrollToPosition(colors.getAdapter().getItemCount() - 1);
        Ui.idle();
        Ui.click(colors.getChildAt(colors.getChildCount() - 1));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Black to start with: full brightness, then a third along the hue bar, green.
        SeekBar hue = Ui.first(picker, SeekBar.class);
        // The brightness bar is the third child of the hue bar's parent.
        SeekBar brightness = (SeekBar) ((android.view.ViewGroup) hue.getParent()).getChildAt(2);
        // A swipe that starts and ends at the right edge sets the bar to its maximum.
        Ui.swipe(brightness, brightness.getWidth(), 5, brightness.getWidth(), 5);
        // A third of the usable track with padding excluded. For example, with a width of 300 and
        // padding of 15 on each side, 15 + 270 / 3 = 105.
        float third = hue.getPaddingLeft() + (hue.getWidth() - hue.getPaddingLeft() - hue.getPaddingRight()) / 3f;
        Ui.swipe(hue, third, 5, third, 5);
        Ui.clickText(picker, "确定");
        strokeAcrossTheMiddle(activity);
        // Then red and light blue from the palette: the next stroke is light blue.
        Ui.click(colors.findViewHolderForAdapterPosition(2).itemView);
        Ui.click(colors.findViewHolderForAdapterPosition(6).itemView);
        View doodle = doodle(activity);
        // The second stroke runs at a quarter of the height so it never overlaps the first one at
        // the centre.
        Ui.swipe(doodle, doodle.getWidth() / 4f, doodle.getHeight() / 4f, doodle.getWidth() * 3 / 4f, doodle.getHeight() / 4f);
        Bitmap saved = save(activity);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Ranges are used instead of exact colours because the saved JPEG is lossy.
        assertTrue(Color.green(middle) > 150 && Color.red(middle) < 100 && Color.blue(middle) < 100);
        int upper = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4);
        assertTrue(Color.blue(upper) > 200 && Color.red(upper) < 100);
        // The corner at (3, 3) is touched by neither stroke, so its red channel stays above 240.
        assertTrue(Color.red(saved.getPixel(3, 3)) > 240);
    }

    @Test
    public void theEraserTakesAStrokeOutAgain() {
        DrawActivity2 activity = openBlank();
        strokeAcrossTheMiddle(activity);
        Ui.click(activity.findViewById(R.id.ibEraser));
        SeekBar size = activity.findViewById(R.id.sbSize);
        // Changing progress from code does not call onStopTrackingTouch, so the listener is called
        // directly for the new size to take effect.
        size.setProgress(40);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        strokeAcrossTheMiddle(activity);
        Bitmap saved = save(activity);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The eraser pass over the same path leaves the centre near white again.
        assertTrue(Color.red(middle) > 240 && Color.green(middle) > 240 && Color.blue(middle) > 240);
    }
}
