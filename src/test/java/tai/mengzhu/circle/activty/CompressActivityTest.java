/*
 * Robolectric tests of the compress screen. Each picks a 400x200 picture through a faked picker
 * reply, chooses a mode, compresses, and decodes only the bounds of the single file written to the
 * save folder. Size mode fits the picture within the entered width and height as a JPEG. Quality
 * mode keeps the size in a chosen format, and percent mode scales by the label's value. Missing
 * input shows a tip instead of finishing.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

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
public class CompressActivityTest {

    /** Opens the screen and picks one 400x200 picture. */
    private static CompressActivity openWithAPicture() throws Exception {
        // The source lives in the app's files folder, not the save folder, so compress finds only
        // the output there.
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "big.png", 400, 200, Color.RED);
        CompressActivity activity = Robolectric.buildActivity(CompressActivity.class).setup().get();
        Ui.click(activity.findViewById(R.id.compress_cl1_select));
        // The click starts the picker, and its intent is answered with RESULT_OK and one 400x200
        // image MediaData.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<MediaData> picked = new ArrayList<>();
        picked.add(new MediaData(MediaData.TYPE_IMAGE, picture.getAbsolutePath(), picture.getName(), 0, 400, 200, 0, picture.length()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_RESULT, picked));
        return activity;
    }

    /** Compresses, then reads back the one file written. */
    private static BitmapFactory.Options compress(CompressActivity activity, String extension) {
        Ui.click(activity.findViewById(R.id.compress_btn));
        // The screen finishing is the sign the test waits for before reading the folder.
        Ui.waitFor(activity::isFinishing);
        File[] written = new File(App.getInstance().getSavePath()).listFiles((dir, name) -> name.endsWith("." + extension));
        // Exactly one file with the extension must exist, so the save folder may hold no other
        // file of that type.
        assertEquals(1, written.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(written[0].getAbsolutePath(), options);
        return options;
    }

    @Test
    public void bySizeTheCopyFitsTheTargetAsAJpeg() throws Exception {
        CompressActivity activity = openWithAPicture();
        ((EditText) activity.findViewById(R.id.compress_cl1_widthEt)).setText("100");
        ((EditText) activity.findViewById(R.id.compress_cl1_heightEt)).setText("100");
        // Fitting 400x200 into 100x100 keeps the aspect ratio: the scale is min(100/400, 100/200)
        // = 0.25, giving 100x50.
        BitmapFactory.Options copy = compress(activity, "jpg");
        assertEquals(100, copy.outWidth);
        assertEquals(50, copy.outHeight);
        assertEquals("image/jpeg", copy.outMimeType);
    }

    @Test
    public void byQualityTheCopyKeepsItsSizeInTheChosenFormat() throws Exception {
        CompressActivity activity = openWithAPicture();
        Ui.click(activity.findViewById(R.id.compress_cl1_format));
        ListView formats = Ui.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Item 2 of the format popup's list must be WebP, as the extension and MIME type checked
        // below show.
        formats.performItemClick(null, 2, 2);
        Ui.click(activity.findViewById(R.id.rb_type2));
        BitmapFactory.Options copy = compress(activity, "webp");
        assertEquals(400, copy.outWidth);
        assertEquals("image/webp", copy.outMimeType);
    }

    @Test
    public void byPercentTheScaleFollowsTheLabel() throws Exception {
        CompressActivity activity = openWithAPicture();
        Ui.click(activity.findViewById(R.id.rb_type3));
        ((SeekBar) activity.findViewById(R.id.compress_cl3_seetbar)).setProgress(40);
        // At progress 40 the label reads 50%, and the copy is half the source in each direction:
        // 400x200 becomes 200x100.
        assertTrue(Ui.texts(activity.findViewById(R.id.compress_cl3)).contains("50%"));
        BitmapFactory.Options copy = compress(activity, "jpg");
        assertEquals(200, copy.outWidth);
        assertEquals(100, copy.outHeight);
    }

    @Test
    public void tipsForNoPictureAndAMissingWidth() throws Exception {
        // A screen with no picture must answer the button with the no-picture tip.
        CompressActivity empty = Robolectric.buildActivity(CompressActivity.class).setup().get();
        Ui.click(empty.findViewById(R.id.compress_btn));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("请选择图片"));

        CompressActivity activity = openWithAPicture();
        // With a picture but the width field left empty, the tip asks for a width and the screen
        // stays open.
        Ui.click(activity.findViewById(R.id.compress_btn));
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("请输入压缩宽"));
        assertFalse(activity.isFinishing());
    }
}
