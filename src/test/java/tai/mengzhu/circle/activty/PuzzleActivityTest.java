/*
 * Exercises the stitching screen: pick asks for pictures through the status text and returns a
 * picker result. The screen shows the combined bitmap in resultImage, and save writes a JPEG under
 * the app's save path. Vertical mode stacks pictures, so heights add up. Grid mode needs exactly
 * four pictures and otherwise shows a hint. A save path blocked by a plain file is reported as a
 * failure.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.camerasm.cskwe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.photo.MediaPickerActivity;
import app.photo.model.MediaData;
import tai.mengzhu.circle.App;
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {

    /**
     * The screen is opened through its launcher from a plain host activity, then built from the
     * intent the host recorded.
     */
    private static PuzzleActivity open() {
        Activity host = Robolectric.setupActivity(Activity.class);
        PuzzleActivity.launcher.start(host);
        return Robolectric.buildActivity(PuzzleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Picks pictures of these heights, 60 wide. */
    private static void pick(PuzzleActivity activity, int... heights) throws Exception {
        // Tapping the status text starts the picker. Each requested height becomes a 60-wide grey
        // file named p0.png, p1.png and so on, returned in the given order.
        Ui.click(activity.findViewById(R.id.statusText));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<MediaData> picked = new ArrayList<>();
        for (int i = 0; i < heights.length; i++) {
            File f = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".png", 60, heights[i], Color.GRAY);
            picked.add(new MediaData(MediaData.TYPE_IMAGE, f.getAbsolutePath(), f.getName(), 0, 60, heights[i], 0, f.length()));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_RESULT, picked));
    }

    private static Bitmap shown(PuzzleActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.resultImage)).getDrawable()).getBitmap();
    }

    @Test
    public void threeStitchedVerticallyThenSavedAsAJpeg() throws Exception {
        PuzzleActivity activity = open();
        pick(activity, 20, 30, 10);
        // Stacked vertically: the width stays 60 and the heights add up, 20 + 30 + 10 = 60.
        assertEquals(60, shown(activity).getWidth());
        assertEquals(60, shown(activity).getHeight());
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        // Exactly one .jpg must appear in the save folder, and it decodes back to the 60-pixel
        // height.
        File[] saved = new File(App.getInstance().getSavePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(60, BitmapFactory.decodeFile(saved[0].getAbsolutePath()).getHeight());
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        PuzzleActivity activity = open();
        pick(activity, 20, 30);
        // A file where the pictures folder should be.
        File folder = new File(App.getInstance().getSavePath());
        // Replacing the save folder with an ordinary file makes writing the JPEG fail, which must
        // raise the "保存失败" dialog.
        assertTrue(folder.delete() && folder.createNewFile());
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("保存失败"));
    }

    @Test
    public void fourInTheTwoByTwoGrid() throws Exception {
        PuzzleActivity activity = open();
        Ui.click(activity.findViewById(R.id.mode3Button));
        pick(activity, 20, 20, 20, 20);
        // Four 60x20 inputs give a 2160x2160 grid, so this mode's output size is not the sum of
        // the inputs.
        assertEquals(2160, shown(activity).getWidth());
        assertEquals(2160, shown(activity).getHeight());
    }

    @Test
    public void aWrongCountForTheGridShowsItsHint() throws Exception {
        PuzzleActivity activity = open();
        Ui.click(activity.findViewById(R.id.mode3Button));
        // Three pictures in grid mode must bring up the "四宫格需要选择4张图片" hint instead of a result.
        pick(activity, 20, 20, 20);
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("四宫格需要选择4张图片"));
    }
}
