/*
 * Robolectric tests of the private album screen: hiding pictures picked through
 * MediaPickerActivity, moving one back out, deleting one for good, a move-out whose copy cannot be
 * written, and the two size sorts. The adapter's data begins with an extra entry, an empty string
 * per the sort test, and clicking its row starts the picker. So a fresh album counts 1, and hidden
 * pictures sit from position 1 on. Hiding moves a file into the private directory with a ".p"
 * suffix, which the assertions check on disk.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.PopupWindow;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.photo.MediaPickerActivity;
import app.photo.model.MediaData;
import tai.mengzhu.circle.App;
import tai.mengzhu.circle.adapter.AlbumAdapter;
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPrivateActivity1Test {
    private String privateDir;

    @Before
    public void setUp() {
        TestMediaStore.install();
        // Granted before each test, so no test meets the permission path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        privateDir = App.getInstance().getPrivateDir();
    }

    private static AlbumAdapter adapter(AlbumPrivateActivity1 activity) {
        return (AlbumAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_album)).getAdapter();
    }

    private static AlbumPrivateActivity1 open() {
        AlbumPrivateActivity1 activity = Robolectric.buildActivity(AlbumPrivateActivity1.class).setup().get();
        // The wait is for at least 1 entry, since the leading entry is there even with nothing
        // hidden.
        Ui.waitFor(() -> adapter(activity).getItemCount() >= 1);
        return activity;
    }

    private static void longPress(AlbumPrivateActivity1 activity, int position, String item) {
        RecyclerView list = activity.findViewById(R.id.recycler_album);
        // Idling first lets the list lay out, because getChildAt only sees attached rows. The long
        // press opens a dialog, and the item is then clicked by its text.
        Ui.idle();
        list.getChildAt(position).performLongClick();
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    @Test
    public void hideTwoPicturesThenMoveOneOutAndDeleteOne() throws Exception {
        File dir = new File(App.getInstance().getSavePath());
        File a = TestMediaStore.addImage(dir, "a.png", 10, 10, Color.RED);
        File b = TestMediaStore.addImage(dir, "b.png", 10, 10, Color.BLUE);
        AlbumPrivateActivity1 activity = open();
        assertEquals(1, adapter(activity).getItemCount());

        Ui.click(((RecyclerView) activity.findViewById(R.id.recycler_album)).getChildAt(0));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<MediaData> picked = new ArrayList<>();
        // The picker's reply is faked: each file becomes a 10x10 image MediaData, sent back as
        // RESULT_OK under EXTRA_RESULT.
        for (File f : new File[]{a, b}) {
            picked.add(new MediaData(MediaData.TYPE_IMAGE, f.getAbsolutePath(), f.getName(), 0, 10, 10, 0, f.length()));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_RESULT, picked));
        // Three entries are expected: the leading one plus a and b. Each picture must now exist
        // only as name.p in the private directory.
        Ui.waitFor(() -> adapter(activity).getItemCount() == 3);
        assertTrue(new File(privateDir, "a.png.p").isFile());
        assertTrue(new File(privateDir, "b.png.p").isFile());
        assertFalse(a.exists());
        assertFalse(b.exists());

        longPress(activity, 1, "移出私密相册");
        Ui.waitFor(() -> adapter(activity).getItemCount() == 2);
        // Which picture sat at position 1 depends on the list's order, so the one still hidden
        // decides. If a.png.p remains, b.png was the one moved out, and the moved file must be
        // back in the save folder.
        String movedOut = adapter(activity).getData().contains(privateDir + "/a.png.p") ? "b.png" : "a.png";
        assertTrue(new File(dir, movedOut).isFile());

        longPress(activity, 1, "彻底删除图片");
        // Deleting asks for confirmation first. Afterwards only the leading entry remains and the
        // private directory is empty.
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals(1, adapter(activity).getItemCount());
        assertEquals(0, new File(privateDir).list().length);

        // A one-slot array lets the anonymous observer set the flag. The sort must notify a full
        // change even when only the leading entry is left.
        boolean[] refreshed = {false};
        adapter(activity).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        chooseInMenu(activity, R.id.tv_menu_size_desc);
        Ui.waitFor(() -> refreshed[0]);
        assertEquals(1, adapter(activity).getItemCount());
    }

    @Test
    public void aPictureWhoseCopyFailsStaysInTheAlbum() throws Exception {
        File hidden = TestMediaStore.addImage(new File(privateDir), "c.png.p", 10, 10, Color.RED);
        // A folder of the picture's name, with something in it, stands where the copy would go.
        new File(App.getInstance().getSavePath(), "c.png/inside").mkdirs();
        // Two entries are expected: the leading entry plus c.png.p.
        AlbumPrivateActivity1 activity = open();
        Ui.waitFor(() -> adapter(activity).getItemCount() == 2);

        longPress(activity, 1, "移出私密相册");
        // The failed move shows a failure dialog and leaves the hidden file and the list as they
        // were. No progress dialog may still be showing.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("移出失败"));
        assertTrue(hidden.isFile());
        assertEquals(2, adapter(activity).getItemCount());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && Ui.texts(dialog).contains("正在移出"));
        }
    }

    private static void chooseInMenu(AlbumPrivateActivity1 activity, int id) {
        Ui.click(activity.findViewById(R.id.topbar_right_btn));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.click(popup.getContentView().findViewById(id));
        // Idles after the click so the sort's work can finish before the caller checks.
        Ui.idleFor(250);
    }

    @Test
    public void sizeSortsPutLargeOrSmallFirst() throws Exception {
        File small = TestMediaStore.addImage(new File(privateDir), "small.png.p", 4, 4, Color.RED);
        // The pictures are 4x4, 60x60 and 300x300 pixels, written in an order that matches neither
        // sort.
        File large = TestMediaStore.addImage(new File(privateDir), "large.png.p", 300, 300, Color.RED);
        File middle = TestMediaStore.addImage(new File(privateDir), "middle.png.p", 60, 60, Color.RED);
        AlbumPrivateActivity1 activity = open();
        Ui.waitFor(() -> adapter(activity).getItemCount() == 4);

        chooseInMenu(activity, R.id.tv_menu_size_desc);
        // The leading empty entry stays first. Only the hidden pictures are reordered, by size
        // descending here and ascending below.
        List<String> largeFirst = Arrays.asList("", large.getAbsolutePath(), middle.getAbsolutePath(), small.getAbsolutePath());
        Ui.waitFor(() -> adapter(activity).getData().equals(largeFirst));

        chooseInMenu(activity, R.id.tv_menu_size_asc);
        List<String> smallFirst = Arrays.asList("", small.getAbsolutePath(), middle.getAbsolutePath(), large.getAbsolutePath());
        Ui.waitFor(() -> adapter(activity).getData().equals(smallFirst));
    }
}
