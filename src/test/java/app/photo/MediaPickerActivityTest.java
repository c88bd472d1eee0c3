/*
 * Robolectric tests that open the media picker through PickImageContract on three freshly created
 * pictures. They check selection order, the maximum and minimum tips, cancelling with back, and
 * the permission prompt. Each test opens the activity with open, taps rows found by file name, and
 * reads the outcome as a caller would, by parsing the shadow's result code and intent with the
 * same contract. Rows are looked up among laid-out children, so every tap must come after
 * waitForList.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.photo.model.PickerParameter;
import app.photo.result.PickResult;
import app.photo.result.contract.PickImageContract;
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickerActivityTest {
    private File a, b, c;

    /**
     * Runs before each test and creates the three pictures a, b and c in the app's external
     * Pictures folder. waitForList then expects to see them as three rows.
     */
    @Before
    public void putPicturesOnTheDevice() throws Exception {
        TestMediaStore.install();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");
        a = TestMediaStore.addImage(dir, "a.png", 40, 30, Color.RED);
        b = TestMediaStore.addImage(dir, "b.png", 40, 30, Color.GREEN);
        c = TestMediaStore.addImage(dir, "c.png", 40, 30, Color.BLUE);
    }

    private static MediaPickerActivity open(PickerParameter parameter, boolean granted) {
        // Granting before the activity is built lets it list at once. With granted false, nothing
        // is granted and nothing is awaited, which leaves the prompt to the test.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new PickImageContract().createIntent(RuntimeEnvironment.getApplication(), parameter);
        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        if (granted) waitForList(activity);
        return activity;
    }

    private static void waitForList(MediaPickerActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Both counts must reach three: the adapter holding the data is not enough, because row
        // walks only attached children.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
    }

    /** The row of the file with this name. */
    private static android.view.View row(MediaPickerActivity activity, File file) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when any text under it contains the file name, and the first match
            // wins.
            if (Ui.texts(list.getChildAt(i)).contains(file.getName())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + file);
    }

    private static void tap(MediaPickerActivity activity, File file) {
        row(activity, file).findViewById(R.id.itemLayout).performClick();
        // Idling lets work posted by the click run before the next assertion.
        Ui.idle();
    }

    private static PickResult confirm(MediaPickerActivity activity) {
        activity.findViewById(R.id.topbar_right_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Parsing through the contract reads the result as a caller would.
        return new PickImageContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void picksComeBackInPickOrder() {
        MediaPickerActivity activity = open(new PickerParameter().imageOnly().setMaxCount(3), true);
        // c is tapped before a, so the expected paths are [c, a], in pick order rather than file
        // order. getPath is the first of them, c.
        tap(activity, c);
        tap(activity, a);
        assertTrue(row(activity, c).findViewById(R.id.textNumOval).isSelected());
        assertFalse(row(activity, b).findViewById(R.id.textNumOval).isSelected());
        PickResult result = confirm(activity);
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList(c.getAbsolutePath(), a.getAbsolutePath()), result.getPaths());
        assertEquals(c.getAbsolutePath(), result.getPath());
    }

    @Test
    public void onePastTheMaximumShowsTheLimitTip() {
        MediaPickerActivity activity = open(new PickerParameter().imageOnly().setMaxCount(2), true);
        tap(activity, a);
        tap(activity, b);
        // With a maximum of 2, this third tap is refused with a toast naming the limit, and the
        // confirmed paths stay [a, b].
        tap(activity, c);
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), confirm(activity).getPaths());
    }

    @Test
    public void confirmUnderTheMinimumShowsItsTipAndStays() {
        MediaPickerActivity activity = open(new PickerParameter().imageOnly().setMinCount(2).setMaxCount(4), true);
        tap(activity, b);
        // One pick against a minimum of 2: confirming shows the minimum tip, and the activity must
        // not finish.
        activity.findViewById(R.id.topbar_right_btn).performClick();
        assertEquals("请至少选择2个", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backCancels() {
        MediaPickerActivity activity = open(new PickerParameter().imageOnly(), true);
        tap(activity, a);
        // Back after a pick still cancels: the result code is RESULT_CANCELED and the parsed
        // result is not a success.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        PickResult result = new PickImageContract().parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertFalse(result.isSuccess());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutPermissionItAsksAndListsAfterTheGrant() {
        MediaPickerActivity activity = open(new PickerParameter().imageOnly(), false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without the permission a dialog comes first, and its positive button triggers the
        // permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The shadow only records the request, so the test grants the permission by hand and
        // delivers the result to the activity directly before waiting for the list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForList(activity);
    }
}
