/*
 * Checks that each home button starts its own screen. Each table row holds a button id, the
 * expected activity and what that screen needs. A null means the screen starts directly. An empty
 * string means the media picker comes first and hands the pick over through BitmapHolder.bitmap.
 * Any other string names the extra that must carry the picked file's path. One 20x20 red image is
 * reused as the picker's answer for every button.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.camerasm.cskwe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import app.photo.MediaPickerActivity;
import app.photo.model.MediaData;
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    @Test
    public void eachButtonStartsItsScreenWithThePickedPictureWhereOneIsNeeded() throws Exception {
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "home.png", 20, 20, Color.RED);
        ArrayList<MediaData> picked = new ArrayList<>();
        // The 20 and 20 match the seeded image's size.
        picked.add(new MediaData(MediaData.TYPE_IMAGE, picture.getAbsolutePath(), picture.getName(), 0, 20, 20, 0, picture.length()));
        Intent pickResult = new Intent().putExtra(MediaPickerActivity.EXTRA_RESULT, picked);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // home_draw and home_doodle both lead to DrawActivity2: the first starts directly, the
        // second goes through the picker and passes the path in paramsPath.
        Object[][] buttons = {
                {R.id.home_hub, PsActivity.class, "Picture"}, {R.id.home_camera, CameraActivity.class, null},
                {R.id.home_filter, PsFilterActivity.class, "Picture"}, {R.id.home_sticker, PsStickerActivity.class, "Picture"},
                {R.id.home_text, PsTxtActivity.class, "Picture"}, {R.id.home_mosaic, PsMosaicActivity.class, "Picture"},
                {R.id.home_crop, PsCropActivity.class, "Picture"}, {R.id.home_graffiti, PsGraffitiActivity.class, "Picture"},
                {R.id.home_matting, MattingActivity.class, ""}, {R.id.home_draw, DrawActivity2.class, null},
                {R.id.home_doodle, DrawActivity2.class, "paramsPath"}, {R.id.home_jigsaw, JigsawModelActivity.class, null},
                {R.id.home_puzzle, PuzzleActivity.class, null}, {R.id.home_compress, CompressActivity.class, null},
                {R.id.home_private, AlbumPrivateActivity1.class, null}, {R.id.home_diary, XiangCeActivity.class, null},
                {R.id.home_files, FileActivity.class, null}, {R.id.home_images, LocalImageActivity.class, null},
                {R.id.home_videos, LocalVideoActivity.class, null}};
        for (Object[] button : buttons) {
            // Cleared before each button, so assertNotNull sees only the bitmap set by this
            // button's pick.
            BitmapHolder.bitmap = null;
            Ui.click(home.findViewById((Integer) button[0]));
            Intent started = shadowOf(home).getNextStartedActivity();
            String extra = (String) button[2];
            if (extra != null) {
                assertEquals(MediaPickerActivity.class.getName(), started.getComponent().getClassName());
                // Answers the picker with the same pick. The activity started after it is the real
                // target.
                shadowOf(home).receiveResult(started, Activity.RESULT_OK, pickResult);
                started = shadowOf(home).getNextStartedActivity();
                if (extra.isEmpty()) {
                    assertNotNull(BitmapHolder.bitmap);
                } else {
                    assertEquals(picture.getAbsolutePath(), started.getStringExtra(extra));
                }
            }
            // For picker rows this checks the activity started after the result, not the picker
            // itself.
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
        }
    }
}
