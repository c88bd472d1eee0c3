/*
 * Drives the template-collage flow end to end through Robolectric with native graphics, so saved
 * pixels can be read back. The first test picks a template, clears a refused all-files-access
 * gate, hands four solid-colour pictures back from the picker, then reads the saved collage from
 * BitmapHolder.resultBitmap. The second checks that going next with no template chosen shows a tip
 * instead.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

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
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawTest {

    /**
     * Waits until the template list has more than six children, so that child index 6, which the
     * first test taps, exists before anyone clicks it.
     */
    private static JigsawModelActivity openTemplates() {
        JigsawModelActivity activity = Robolectric.buildActivity(JigsawModelActivity.class).setup().get();
        Ui.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.templateList)).getChildCount() > 6);
        return activity;
    }

    @Test
    public void afterAllFilesAccessIsGivenAFourPieceTemplateFilledWithFourPicturesIsShownAndSaved() throws Exception {
        JigsawModelActivity templates = openTemplates();
        // The seventh template is the 2x2 grid.
        Ui.click(((RecyclerView) templates.findViewById(R.id.templateList)).getChildAt(6));
        // With all-files access refused, tapping next raises a dialog rather than the picker; its
        // "去授权" button starts the intent read on the next line.
        Ui.allFilesAccess(AppOpsManager.MODE_ERRORED);
        Ui.click(templates.findViewById(R.id.top_bar_right_text));
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去授权");
        Intent settings = shadowOf(templates).getNextStartedActivity();
        // Access is granted before a cancelled result comes back, so the screen must check access
        // again itself rather than trust the result code, and then go on to the picker.
        Ui.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(templates).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent picker = shadowOf(templates).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Picture i gets colors[i]: 30x30 files 0.png to 3.png in red, green, blue and yellow
        // order, so the cell each colour lands in shows where each pick went.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        ArrayList<MediaData> picked = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File f = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), i + ".png", 30, 30, colors[i]);
            picked.add(new MediaData(MediaData.TYPE_IMAGE, f.getAbsolutePath(), f.getName(), 0, 30, 30, 0, f.length()));
        }
        // A successful pick makes the template screen finish, and its next started intent is the
        // one that opens the collage editor.
        shadowOf(templates).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_RESULT, picked));
        assertTrue(templates.isFinishing());

        JigsawActivity jigsaw = Robolectric.buildActivity(JigsawActivity.class, shadowOf(templates).getNextStartedActivity()).setup().get();
        // Lets the editor's pending work run before saving.
        Ui.idle();
        Ui.click(jigsaw.findViewById(R.id.topbar_right_btn));
        assertEquals(PsSaveActivity.class.getName(), shadowOf(jigsaw).getNextStartedActivity().getComponent().getClassName());
        Bitmap result = BitmapHolder.resultBitmap;
        // The quarter points are the centres of a 2x2 grid; for a 600-pixel square they are 150
        // and 450. So pick order maps to top-left, top-right, bottom-left, bottom-right.
        int w = result.getWidth(), h = result.getHeight();
        assertEquals(w, h);
        assertEquals(Color.RED, result.getPixel(w / 4, h / 4));
        assertEquals(Color.GREEN, result.getPixel(w * 3 / 4, h / 4));
        assertEquals(Color.BLUE, result.getPixel(w / 4, h * 3 / 4));
        assertEquals(Color.YELLOW, result.getPixel(w * 3 / 4, h * 3 / 4));
    }

    @Test
    public void nextWithoutATemplateShowsTheTip() {
        // Nothing has been tapped in the list, so next must answer with the "请先选择模板" tip.
        JigsawModelActivity templates = openTemplates();
        Ui.click(templates.findViewById(R.id.top_bar_right_text));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("请先选择模板"));
    }
}
