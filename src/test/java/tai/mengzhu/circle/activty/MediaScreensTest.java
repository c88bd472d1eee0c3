/*
 * Covers the local picture and video lists, the picture viewer and the player against
 * TestMediaStore, whose rows come back newest first. Rows are fed by files written into the app's
 * external DCIM folder. The list passes a position and a binder of paths to the viewer. The
 * viewer's delete result is relayed back by hand so the list reloads, and saving from the viewer
 * leaves a copy in the app folder after the screen is destroyed.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.entity.BigBinder;
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {
    /**
     * The app's external DCIM folder; every test file is written here.
     */
    private File dir;

    @Before
    public void setUp() {
        // The provider is cleared and registered before any file is added, and write permission is
        // granted so the screens can read and delete.
        TestMediaStore.install();
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void picturesAreListedTheTappedOneOpensInTheViewerAndADeletionThereLeavesTheGrid() throws Exception {
        // older is added first and so gets the smaller date-added value; newest first puts newer
        // at index 0 and older at index 1.
        File older = TestMediaStore.addImage(dir, "older.png", 20, 20, Color.RED);
        File newer = TestMediaStore.addImage(dir, "newer.png", 20, 20, Color.BLUE);
        LocalImageActivity activity = Robolectric.buildActivity(LocalImageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.getChildCount() == 2);

        // Tapping the second row, older, sends Position 1 together with every path in list order.
        Ui.click(list.getChildAt(1));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getExtras().getInt("Position"));
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()),
                ((BigBinder) viewer.getExtras().getBinder("Paths")).getData());

        ImgPreviewActivity preview = Robolectric.buildActivity(ImgPreviewActivity.class, viewer).setup().get();
        Ui.idle();
        Ui.click(preview.findViewById(R.id.deleteButton));
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Robolectric does not route results by itself, so the viewer's result code is handed to
        // the list against the original viewer intent; the list then reloads to one row.
        shadowOf(activity).receiveResult(viewer, shadowOf(preview).getResultCode(), null);
        Ui.waitFor(() -> list.getChildCount() == 1);
    }

    @Test
    public void videosAreListedWithLengthAndSizeAndTheTappedOnePlays() throws Exception {
        // 75,000 ms is 75 seconds, shown as 1:15; the file holds 2048 bytes, and 2048/1024 gives
        // 2.0KB.
        File video = TestMediaStore.addVideo(dir, "trip.mp4", 75_000);
        LocalVideoActivity activity = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> list.getChildCount() == 1 && Ui.texts(list).contains("trip.mp4"));
        List<String> row = Ui.texts(list.getChildAt(0));
        assertTrue(row.contains("1:15"));
        assertTrue(row.contains("2.0KB"));

        Ui.click(list.getChildAt(0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, play).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(video.getAbsolutePath(), shadow.getVideoPath());
        // START means the player began playback of the path it was given, not just loaded it.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    /**
     * Builds the viewer through its own createIntent at index 0 and returns the controller, so a
     * caller can destroy the screen later.
     */
    private ActivityController<ImgPreviewActivity> preview(File... pictures) {
        ArrayList<String> paths = new ArrayList<>();
        for (File picture : pictures) paths.add(picture.getAbsolutePath());
        Intent intent = ImgPreviewActivity.companion.createIntent(RuntimeEnvironment.getApplication(), paths, 0);
        ActivityController<ImgPreviewActivity> controller = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup();
        Ui.idle();
        return controller;
    }

    @Test
    public void deleteRemovesTheShownPictureAndClosesAfterTheLast() throws Exception {
        File picture = TestMediaStore.addImage(dir, "only.png", 20, 20, Color.GREEN);
        ImgPreviewActivity activity = preview(picture).get();
        Ui.click(activity.findViewById(R.id.deleteButton));
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // With the only picture deleted, the file is gone from disk, the result is RESULT_OK and
        // the viewer closes because nothing is left to show.
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveLeavesACopyInTheAppFolderThatOutlivesTheScreen() throws Exception {
        // keep.png.p must be copied as keep.png, without its final .p, while plain.png keeps its
        // name. Each screen is destroyed before the check, so the copies must outlast it.
        File hidden = TestMediaStore.addImage(dir, "keep.png.p", 20, 20, Color.GREEN);
        File plain = TestMediaStore.addImage(dir, "plain.png", 20, 20, Color.RED);
        for (File picture : new File[]{hidden, plain}) {
            ActivityController<ImgPreviewActivity> controller = preview(picture);
            Ui.click(controller.get().findViewById(R.id.saveButton));
            assertFalse(controller.get().isFinishing());
            controller.destroy();
        }
        File copy = new File(App.getInstance().getAppDir(), "keep.png");
        assertTrue(copy.isFile());
        assertEquals(hidden.length(), copy.length());
        assertEquals(plain.length(), new File(App.getInstance().getAppDir(), "plain.png").length());
    }
}
