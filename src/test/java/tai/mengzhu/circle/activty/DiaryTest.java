/*
 * Drives the diary screens end to end under Robolectric. The list screen starts the note form, and
 * the form takes a picture from the media picker, a title and a body. Saving closes the form, and
 * the list is laid out again and read back as text. The first test writes a note, finds it listed,
 * then opens it from its row and changes the body, checking that the note is updated and not added
 * again. The second test checks that an empty body keeps the form open and shows a tip dialog.
 * Both tests grant storage write permission and seed a small red image before opening any screen.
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
import android.widget.EditText;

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
import java.util.List;

import app.photo.MediaPickerActivity;
import app.photo.model.MediaData;
import tai.mengzhu.circle.entity.NoteModel;
import tai.mengzhu.circle.testing.TestMediaStore;
import tai.mengzhu.circle.testing.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryTest {

    /** Taps the picture, answers the picker with this file and fills title and body. */
    private static void fill(NoteFormActivity form, File picture, String title, String body) {
        // Tapping the picture view must start the media picker, so the next started activity is
        // checked to be the picker before any result is fed back.
        Ui.click(form.findViewById(R.id.addimg));
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<MediaData> picked = new ArrayList<>();
        // The picked entry carries the seeded file's path, name and length, and 8 and 8 match the
        // 8x8 image the tests create.
        picked.add(new MediaData(MediaData.TYPE_IMAGE, picture.getAbsolutePath(), picture.getName(), 0, 8, 8, 0, picture.length()));
        // The pick goes back through the activity's result path, so the form handles it as it
        // would a real choice.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MediaPickerActivity.EXTRA_RESULT, picked));
        ((EditText) form.findViewById(R.id.editText)).setText(title);
        ((EditText) form.findViewById(R.id.editText2)).setText(body);
    }

    /**
     * Returns every text shown in the diary list.
     */
    private static List<String> listed(XiangCeActivity list) {
        RecyclerView recycler = list.findViewById(R.id.list2);
        // The recycler is measured and laid out at 1080x1920 so its rows are bound to child views.
        // Without this there would be no children to read.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return Ui.texts(recycler);
    }

    @Test
    public void writeANoteSeeItListedAndEditIt() throws Exception {
        // Granted before any activity is built, so every screen already sees the permission as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds an 8x8 red PNG in the app's files folder to serve as the note's picture.
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "p.png", 8, 8, Color.RED);
        XiangCeActivity list = Robolectric.buildActivity(XiangCeActivity.class).setup().get();
        // With no notes stored, the list shows only the empty-state string.
        assertTrue(listed(list).contains(list.getString(R.string.note_empty)));

        Ui.click(list.findViewById(R.id.add));
        // The add button's intent is replayed into a real NoteFormActivity, so the form receives
        // whatever extras the list put on it.
        Intent open = shadowOf(list).getNextStartedActivity();
        NoteFormActivity form = Robolectric.buildActivity(NoteFormActivity.class, open).setup().get();
        fill(form, picture, "周末", "去公园拍照");
        Ui.click(form.findViewById(R.id.button));
        // Saving finishes the form, and the list that stayed open must now show the new title and
        // body.
        assertTrue(form.isFinishing());
        assertTrue(listed(list).contains("周末"));
        assertTrue(listed(list).contains("去公园拍照"));

        RecyclerView recycler = list.findViewById(R.id.list2);
        // Tapping the first row starts the edit form, which receives the note as the serializable
        // "item" extra with the picked picture's path as its image.
        Ui.click(recycler.getChildAt(0));
        Intent edit = shadowOf(list).getNextStartedActivity();
        NoteModel note = (NoteModel) edit.getSerializableExtra("item");
        assertEquals(picture.getAbsolutePath(), note.getImage());
        NoteFormActivity editForm = Robolectric.buildActivity(NoteFormActivity.class, edit).setup().get();
        // The edit form opens filled with the stored body.
        assertEquals("去公园拍照", ((EditText) editForm.findViewById(R.id.editText2)).getText().toString());
        ((EditText) editForm.findViewById(R.id.editText2)).setText("去公园拍了日落");
        Ui.click(editForm.findViewById(R.id.button));
        // After the edit is saved, the list shows the new body and not the old one, and it still
        // has exactly one item.
        List<String> texts = listed(list);
        assertTrue(texts.contains("去公园拍了日落"));
        assertFalse(texts.contains("去公园拍照"));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void savingWithAnEmptyBodyShowsTheTipAndKeepsTheForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = TestMediaStore.addImage(RuntimeEnvironment.getApplication().getFilesDir(), "p.png", 8, 8, Color.RED);
        // Built with no intent, so the form starts as a new note.
        NoteFormActivity form = Robolectric.buildActivity(NoteFormActivity.class).setup().get();
        fill(form, picture, "标题", "");
        Ui.click(form.findViewById(R.id.button));
        // The tip dialog shows and the form does not finish, so nothing is saved.
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog()).contains("请先完善日记内容!"));
        assertFalse(form.isFinishing());
    }
}
