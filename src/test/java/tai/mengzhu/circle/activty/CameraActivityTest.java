/*
 * Robolectric tests of the camera screen with CAMERA granted. A shot, taken at once or after the
 * countdown, must be saved as a JPEG in the app's save folder and must open PsActivity. A filter
 * or frame size chosen in one instance must show in the next. open waits until the camera
 * container holds one child, the readiness the taps rely on. assertHubOpenedOnAJpeg consumes the
 * next started activity, so it can run only once per shot.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void grantCamera() {
        // Granted before each test, before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static CameraActivity open() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Ui.waitFor(() -> ((FrameLayout) activity.findViewById(R.id.camera_container)).getChildCount() == 1);
        return activity;
    }

    private static void assertHubOpenedOnAJpeg(CameraActivity activity) {
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals(PsActivity.class.getName(), hub.getComponent().getClassName());
        // The hub receives the file's path in the "Picture" extra. Its parent must equal the save
        // path exactly, as strings.
        File shot = new File(hub.getStringExtra("Picture"));
        assertEquals(App.getInstance().getSavePath(), shot.getParent());
        assertTrue(shot.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header, which is enough for outMimeType, without loading
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getAbsolutePath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShotIsSavedAsAJpegAndOpenedInTheHub() {
        CameraActivity activity = open();
        Ui.click(activity.findViewById(R.id.btn_shoot));
        assertHubOpenedOnAJpeg(activity);
    }

    @Test
    public void withTheCountdownOnTheShotComesAfterIt() {
        CameraActivity activity = open();
        Ui.click(activity.findViewById(R.id.tv_countdown));
        Ui.click(activity.findViewById(R.id.btn_shoot));
        // After 2000 of idle time nothing has started yet. After 1100 more, 3100 in all, the hub
        // must have opened.
        Ui.idleFor(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Ui.idleFor(1100);
        assertHubOpenedOnAJpeg(activity);
    }

    @Test
    public void aFilterTappedInTheListIsKeptForTheNextStart() {
        CameraActivity activity = open();
        // Index 2 of the laid-out rows is the third filter.
        Ui.click(((RecyclerView) activity.findViewById(R.id.rv_filter)).getChildAt(2));
        // A second instance built in the same test reads the choice back: the no-filter mark is
        // gone, and row 2 shows its selected mark.
        CameraActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.iv_no_filter_selected).getVisibility());
        View row = ((RecyclerView) again.findViewById(R.id.rv_filter)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_item2).getVisibility());
    }

    @Test
    public void aSizeChosenInTheMenuIsKeptForTheNextStart() {
        CameraActivity activity = open();
        Ui.click(activity.findViewById(R.id.btn_size));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView actions = Ui.first(menu.getContentView(), RecyclerView.class);
        // Idling lays out the menu's list, so getChildAt(2), the third action, exists.
        Ui.idle();
        Ui.click(actions.getChildAt(2));
        CameraActivity again = open();
        View frame = again.findViewById(R.id.camera_frame);
        // The third action must leave the frame's ConstraintLayout ratio at "1:1" in the next
        // instance.
        assertEquals("1:1", ((ConstraintLayout.LayoutParams) frame.getLayoutParams()).dimensionRatio);
    }
}
