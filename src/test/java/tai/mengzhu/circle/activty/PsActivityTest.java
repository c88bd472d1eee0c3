package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsActivityTest {

    private static Bitmap shown(PsActivity hub) {
        BitmapDrawable drawable = (BitmapDrawable) ((PhotoView) hub.findViewById(R.id.photoView)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void rotateThroughTheHubThenUndoRedoAndSave() throws Exception {
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "wide.png", 40, 20, Color.BLUE);
        Activity host = Robolectric.setupActivity(Activity.class);
        PsActivity.COMPANION.start(host, picture.getAbsolutePath());
        PsActivity hub = Robolectric.buildActivity(PsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> shown(hub) != null);
        assertEquals(40, shown(hub).getWidth());

        RecyclerView tools = hub.findViewById(R.id.toolList);
        Ui.click(tools.getChildAt(1).findViewById(R.id.qib_item));
        Intent rotate = shadowOf(hub).getNextStartedActivity();
        assertEquals(PsRotateActivity.class.getName(), rotate.getComponent().getClassName());
        PsRotateActivity editor = Robolectric.buildActivity(PsRotateActivity.class, rotate).setup().get();
        Ui.click(editor.findViewById(R.id.rotateButton));
        Ui.click(editor.findViewById(R.id.topbar_right_btn));
        shadowOf(hub).receiveResult(rotate, shadowOf(editor).getResultCode(), null);
        assertEquals(20, shown(hub).getWidth());

        Ui.click(hub.findViewById(R.id.undoButton));
        assertEquals(40, shown(hub).getWidth());
        assertFalse(hub.findViewById(R.id.undoButton).isEnabled());
        Ui.click(hub.findViewById(R.id.redoButton));
        assertEquals(20, shown(hub).getWidth());

        Ui.click(hub.findViewById(R.id.topbar_right_btn));
        Intent save = shadowOf(hub).getNextStartedActivity();
        assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(20, BitmapHolder.resultBitmap.getWidth());
        shadowOf(hub).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }
}
