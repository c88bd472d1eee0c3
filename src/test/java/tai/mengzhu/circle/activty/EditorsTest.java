/*
 * Tests the picture editors that take a bitmap from BitmapHolder and leave their result there:
 * crop, mosaic, graffiti, blur and vignette. It also covers the crop screen started from a file
 * path and the save screen. Each editor is opened through Ui.openEditor with a picture built in
 * memory and changed through its views. It is then applied with apply, which demands RESULT_OK and
 * a finishing activity before the result's pixels are checked. Each picture is shaped so the
 * effect shows at known points, such as a red and blue split or a one-pixel checkerboard. The save
 * tests look for the PNG in the app's save folder.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.camerasm.cskwe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

/** The editors opened from the hub: a picture in BitmapHolder.bitmap, the edited one back there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    /** Left half red, right half blue. */
    private static Bitmap halves(int w, int h) {
        // The whole bitmap is painted red, then columns from w / 2 onward are painted blue. For a
        // width of 200 the split falls at x = 100.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = w / 2; x < w; x++) for (int y = 0; y < h; y++) bitmap.setPixel(x, y, Color.BLUE);
        return bitmap;
    }

    private static void apply(Activity activity, int id) {
        Ui.click(activity.findViewById(id));
        // Idling lets posted work run before the result code is read.
        Ui.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropAtOneToOneReturnsASquarePartOfThePicture() {
        PsCropActivity activity = Ui.openEditor(PsCropActivity.class, halves(200, 120));
        Ui.click(activity.findViewById(R.id.rb_crop2));
        apply(activity, R.id.qmui_dialog_edit_right_icon);
        Bitmap result = BitmapHolder.bitmap;
        // From 200x120 the square is 120x120. Centred, it covers source x 40 to 159, so result
        // columns 10 and 110 come from x 50 (red) and x 150 (blue).
        assertEquals(120, result.getHeight());
        assertEquals(result.getWidth(), result.getHeight());
        // The square is centred: its left half red, its right half blue.
        assertEquals(Color.RED, result.getPixel(10, 60));
        assertEquals(Color.BLUE, result.getPixel(110, 60));
    }

    @Test
    public void onItsOwnCropSavesTheCroppedPicture() throws Exception {
        File picture = tai.mengzhu.circle.testing.TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "p.png", 200, 100, Color.RED);
        // Cleared so the wait below sees only the bitmap this screen loads from the file.
        BitmapHolder.bitmap = null;
        Activity host = Robolectric.setupActivity(Activity.class);
        // Started from a bare file path instead of from the hub. The screen loads the picture into
        // BitmapHolder itself, and applying saves a PNG.
        PsCropActivity.Companion.start(host, picture.getAbsolutePath());
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        PsCropActivity activity = Robolectric.buildActivity(PsCropActivity.class, intent).setup().get();
        Ui.waitFor(() -> BitmapHolder.bitmap != null);
        Ui.click(activity.findViewById(R.id.rb_crop2));
        Ui.click(activity.findViewById(R.id.qmui_dialog_edit_right_icon));
        assertTrue(activity.isFinishing());
        File[] saved = new File(App.getInstance().getSavePath()).listFiles((dir, name) -> name.endsWith(".png"));
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The first PNG found must decode to a square.
        assertEquals(decoded.getWidth(), decoded.getHeight());
    }

    @Test
    public void aMosaicStrokeAtTheSmallestSizeIsOneBandAndChangesOnlyThePixelsUnderIt() {
        Bitmap checker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A one-pixel checkerboard, so any block averaging changes almost every pixel it covers.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) checker.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
        PsMosaicActivity activity = Ui.openEditor(PsMosaicActivity.class, checker);
        SeekBar size = activity.findViewById(R.id.mosaicSizeSeekBar);
        // Progress 0 is the smallest size. The listener is called directly because setProgress
        // from code does not trigger onStopTrackingTouch.
        size.setProgress(0);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        View mosaic = activity.findViewById(R.id.mosaicView);
        // The stroke runs along y = 5 from x = 5 to two thirds of the view's width.
        Ui.swipe(mosaic, 5, 5, mosaic.getWidth() * 2 / 3f, 5);
        apply(activity, R.id.topbar_right_btn);
        Bitmap result = BitmapHolder.bitmap;
        // Every pixel of row 1 from x = 2 to 59 differs from the source, so one band covers the
        // stroke's span.
        for (int x = 2; x < 60; x++) assertNotEquals(checker.getPixel(x, 1), result.getPixel(x, 1));
        // (90, 90) is black and (91, 90) is white, so both colours are checked unchanged far from
        // the stroke.
        assertEquals(checker.getPixel(90, 90), result.getPixel(90, 90));
        assertEquals(checker.getPixel(91, 90), result.getPixel(91, 90));
    }

    @Test
    public void aGraffitiStrokeShowsAndTheEraserTakesItOut() {
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        PsGraffitiActivity activity = Ui.openEditor(PsGraffitiActivity.class, white);
        View graffiti = activity.findViewById(R.id.graffitiView);
        float midY = graffiti.getHeight() / 2f;
        // The first swipe draws across the full width at mid height. rb_graffiti2 then switches
        // the brush, and the second swipe covers only the right half.
        Ui.swipe(graffiti, 0, midY, graffiti.getWidth(), midY);
        Ui.click(activity.findViewById(R.id.rb_graffiti2));
        Ui.swipe(graffiti, graffiti.getWidth() / 2f, midY, graffiti.getWidth(), midY);
        apply(activity, R.id.qmui_dialog_edit_right_icon);
        Bitmap result = BitmapHolder.bitmap;
        // The brush starts cyan; the erased right half is white again.
        assertEquals(Color.CYAN, result.getPixel(20, 50));
        assertEquals(Color.WHITE, result.getPixel(80, 50));
        // A point well above the stroke stays white.
        assertEquals(Color.WHITE, result.getPixel(20, 10));
    }

    @Test
    public void blurAtAHighLevelSmoothsASharpEdge() {
        PsBlurActivity activity = Ui.openEditor(PsBlurActivity.class, halves(100, 100));
        SeekBar level = activity.findViewById(R.id.blurSeekBar);
        level.setProgress(90);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        apply(activity, R.id.topbar_right_btn);
        int edge = BitmapHolder.bitmap.getPixel(49, 50);
        // Just left of the split at x = 49, red drops below 250 and blue rises above 5, while x =
        // 0 stays pure red.
        assertTrue(Color.red(edge) < 250 && Color.blue(edge) > 5);
        assertEquals(Color.RED, BitmapHolder.bitmap.getPixel(0, 50));
    }

    @Test
    public void theVignetteDarkensTheCornersAndLeavesTheCentre() {
        Bitmap white = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        PsVignetteActivity activity = Ui.openEditor(PsVignetteActivity.class, white);
        // Applied with the default settings.
        apply(activity, R.id.topbar_right_btn);
        Bitmap result = BitmapHolder.bitmap;
        assertEquals(Color.WHITE, result.getPixel(60, 60));
        assertTrue(Color.red(result.getPixel(1, 1)) < 100);
        assertTrue(Color.red(result.getPixel(118, 118)) < 100);
    }

    @Test
    public void saveWritesAPngThatDecodesToThePicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The save screen reads resultBitmap, not bitmap.
        BitmapHolder.resultBitmap = halves(40, 20);
        PsSaveActivity activity = Robolectric.buildActivity(PsSaveActivity.class).setup().get();
        Ui.click(activity.findViewById(R.id.saveButton));
        Ui.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File[] saved = new File(App.getInstance().getSavePath()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // sameAs compares pixels, so the PNG must round-trip the 40x20 picture exactly.
        assertTrue(decoded.sameAs(BitmapHolder.resultBitmap));
    }
}
