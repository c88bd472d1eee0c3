/*
 * Tests the file browser on a small tree that is built fresh under the app's files folder before
 * each test. The tree holds a folder with one text file, a hidden file, a folder named Android and
 * an empty PNG. open starts the browser with flag 2 and this root as its path, then idles so the
 * first listing is shown. listed idles again before reading the rows, since browsing and deleting
 * finish through posted work. The tests cover entering and leaving folders, deleting, the
 * all-files access request, opening a picture in a viewer, and extracting good and broken
 * archives.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    private File root;

    @Before
    public void makeAFolderTree() throws Exception {
        // Under the app's own files folder, so no storage permission is needed to build the tree.
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        new File(root, "Album").mkdirs();
        new File(root, "Album/x.txt").createNewFile();
        new File(root, ".hidden").createNewFile();
        new File(root, "Android").mkdirs();
        new File(root, "b.png").createNewFile();
    }

    private FileActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)
                .putExtra("flag", 2).putExtra("path", root.getAbsolutePath());
        FileActivity activity = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        Ui.idle();
        return activity;
    }

    private static RecyclerView list(FileActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static List<String> listed(FileActivity activity) {
        Ui.idle();
        return Ui.texts(list(activity));
    }

    @Test
    public void listEnterGoUpAndDeleteASelectedFileAndFolder() {
        FileActivity activity = open();
        List<String> names = listed(activity);
        assertTrue(names.contains("Album"));
        assertTrue(names.contains("b.png"));
        assertFalse(names.contains(".hidden"));
        assertFalse(names.contains("Android"));
        // Only two entries are listed, because the hidden file and the Android folder are left
        // out.
        assertEquals(2, list(activity).getAdapter().getItemCount());

        Ui.clickText(list(activity), "Album");
        assertTrue(listed(activity).contains("x.txt"));
        // The path label shows a go-up line above the full path of the current folder.
        assertEquals("返回上一级\n" + new File(root, "Album").getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        // Checks x.txt inside Album. After going up, the delete tap reports that nothing is
        // selected, so that choice does not carry over to the parent.
        Ui.click(list(activity).getChildAt(0).findViewById(R.id.iv_item_home_file_check));

        activity.onBackPressed();
        // Back inside a subfolder goes up one level instead of finishing.
        assertFalse(activity.isFinishing());
        assertTrue(listed(activity).contains("b.png"));
        Ui.click(activity.findViewById(R.id.ivDelete));
        assertEquals("您还未选择文件或文件夹！", ShadowToast.getTextOfLatestToast());

        RecyclerView recycler = list(activity);
        // Checks every visible row, which here means both root entries.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            Ui.click(recycler.getChildAt(i).findViewById(R.id.iv_item_home_file_check));
        }
        Ui.click(activity.findViewById(R.id.ivDelete));
        // Confirms the delete in the dialog.
        Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The deleting runs off the main thread, so the loading stays up until it reports back.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("正在删除...")
                && ShadowDialog.getLatestDialog().isShowing());
        // Once the loading dialog closes, the file and the folder with its contents are gone and
        // the list is empty.
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(root, "b.png").exists());
        assertFalse(new File(root, "Album").exists());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // With nothing left to select, delete again only shows the toast.
        Ui.click(activity.findViewById(R.id.ivDelete));
        assertEquals("您还未选择文件或文件夹！", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        // Back at the starting root finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAllFilesAccessItAsksAndListsWhenTheSettingsPageReturns() {
        // With access refused, the empty view offers a grant button, and its dialog starts the
        // settings page for a result.
        Ui.allFilesAccess(AppOpsManager.MODE_ERRORED);
        FileActivity activity = open();
        Ui.clickText(activity.findViewById(R.id.emptyView), "去授权");
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去授权");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Access is allowed before the result arrives. Even with RESULT_CANCELED, the browser then
        // lists the folder.
        Ui.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(listed(activity).contains("b.png"));
    }

    @Test
    public void openingAPictureStartsAViewer() {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);

        FileActivity activity = open();
        Ui.idle();
        Ui.clickText(list(activity), "b.png");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("image/*", started.getType());
    }

    @Test
    public void anArchiveIsExtractedIntoAFolderBesideItAndABrokenOneFails() throws Exception {
        // A real archive holding one nested entry, inner/note.txt.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("inner/note.txt"));
            zip.write("hi".getBytes());
            zip.closeEntry();
        }
        // A file with a .zip name whose bytes are not an archive.
        try (FileOutputStream broken = new FileOutputStream(new File(root, "Album/broken.zip"))) {
            broken.write("not a zip".getBytes());
        }
        FileActivity activity = open();
        Ui.clickText(list(activity), "pack.zip");
        // After confirming, the archive is extracted into a folder named pack beside it. The wait
        // ends once that folder is listed.
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        Ui.waitFor(() -> Ui.texts(list(activity)).contains("pack"));
        assertTrue(new File(root, "pack/inner/note.txt").isFile());

        Ui.clickText(list(activity), "Album");
        Ui.clickText(list(activity), "broken.zip");
        Ui.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        // The broken archive ends in a failure dialog instead of a new folder.
        Ui.waitFor(() -> Ui.texts(ShadowDialog.getLatestDialog()).contains("解压失败"));
    }
}
