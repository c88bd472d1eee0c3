/*
 * Drives the editing hub: a picture is opened and tools are started from its list. Each editor's
 * result code is relayed back, and the hub's undo and redo history is checked through the width
 * and identity of the bitmap in its PhotoView. Tool 1 rotates, turning 40 wide into 20; tool 9
 * blurs. editInHub runs the whole start, edit, apply and relay-result cycle, so tests only say
 * what happens inside each editor.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;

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
import java.util.function.Consumer;

import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;
import tai.mengzhu.circle.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsActivityTest {

    /**
     * Returns null while the PhotoView has no drawable, so waitFor can poll it until the picture
     * has loaded.
     */
    private static Bitmap shown(PsActivity hub) {
        BitmapDrawable drawable = (BitmapDrawable) ((PhotoView) hub.findViewById(R.id.photoView)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Opens the tool at this place in the hub's list, lets it work and applies it. */
    private static <T extends Activity> void editInHub(PsActivity hub, int tool, Class<T> screen, Consumer<T> work) {
        RecyclerView tools = hub.findViewById(R.id.toolList);
        // Positions far down, such as 9, have no view holder until scrolled into view and laid
        // out; without the scroll and idle, the lookup below returns null.
        tools.scrollToPosition(tool);
        Ui.idle();
        Ui.click(tools.findViewHolderForAdapterPosition(tool).itemView.findViewById(R.id.qib_item));
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T editor = Robolectric.buildActivity(screen, intent).setup().get();
        Ui.idle();
        work.accept(editor);
        // The editor's apply button sets its result; that code is then handed to the hub against
        // the very intent that started the editor.
        Ui.click(editor.findViewById(R.id.topbar_right_btn));
        shadowOf(hub).receiveResult(intent, shadowOf(editor).getResultCode(), null);
    }

    private static void rotate(PsRotateActivity editor) {
        Ui.click(editor.findViewById(R.id.rotateButton));
    }

    @Test
    public void beforeThePictureHasLoadedToolsAndSaveDoNothing() {
        // The path points to no file, so no picture ever loads; a tool tap and save must then
        // start nothing and leave the hub open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PsActivity.class).putExtra("Picture", "/missing.png");
        PsActivity hub = Robolectric.buildActivity(PsActivity.class, intent).setup().get();
        Ui.idle();
        RecyclerView tools = hub.findViewById(R.id.toolList);
        Ui.click(tools.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.qib_item));
        Ui.click(hub.findViewById(R.id.topbar_right_btn));
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void rotateAndBlurThroughTheHubThenUndoRedoAndSave() throws Exception {
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "wide.png", 40, 20, Color.BLUE);
        Activity host = Robolectric.setupActivity(Activity.class);
        // Starting through the companion records an intent on the host; that intent is what builds
        // the hub.
        PsActivity.COMPANION.start(host, picture.getAbsolutePath());
        PsActivity hub = Robolectric.buildActivity(PsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> shown(hub) != null);
        assertEquals(40, shown(hub).getWidth());

        editInHub(hub, 1, PsRotateActivity.class, PsActivityTest::rotate);
        assertEquals(20, shown(hub).getWidth());

        // Rotation is the only step so far, so undo brings back the 40-wide original and leaves
        // undo disabled; redo returns the 20-wide rotated bitmap.
        Ui.click(hub.findViewById(R.id.undoButton));
        assertEquals(40, shown(hub).getWidth());
        assertFalse(hub.findViewById(R.id.undoButton).isEnabled());
        Ui.click(hub.findViewById(R.id.redoButton));
        assertEquals(20, shown(hub).getWidth());

        // Blur, then blur unchanged, which hands the same step back; an edit after undoing the
        // second keeps the first.
        editInHub(hub, 9, PsBlurActivity.class, blur -> {
            SeekBar level = blur.findViewById(R.id.blurSeekBar);
            level.setProgress(50);
            shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        });
        Bitmap blurred = shown(hub);
        editInHub(hub, 9, PsBlurActivity.class, blur -> { });
        Ui.click(hub.findViewById(R.id.undoButton));
        editInHub(hub, 1, PsRotateActivity.class, PsActivityTest::rotate);
        // Traced: rotated (20) → blurred → second blur undone → rotate again gives 40 wide.
        // Undoing that must return the exact blurred bitmap object, not a copy.
        assertEquals(40, shown(hub).getWidth());
        Ui.click(hub.findViewById(R.id.undoButton));
        assertSame(blurred, shown(hub));

        Ui.click(hub.findViewById(R.id.topbar_right_btn));
        Intent save = shadowOf(hub).getNextStartedActivity();
        assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
        // The hub saves what is current, the rotated and blurred picture 20 wide, and finishes
        // once the save screen reports RESULT_OK.
        assertEquals(20, BitmapHolder.resultBitmap.getWidth());
        shadowOf(hub).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }
}
