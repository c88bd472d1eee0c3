/*
 * Form for creating or editing a diary entry with a title, a body and one picture. When the "item"
 * extra holds a NoteModel, the fields are prefilled and saving updates that row through LitePal;
 * otherwise saving inserts a new NoteModel. Both paths post a RefreshEvent on the default EventBus
 * and then finish. The picture comes from a PickImageContract launcher started after a storage
 * permission grant, and its path is kept in imagePath. topBar and onClick are bound through
 * NoteFormActivity_ViewBinding, and the other views are found in init.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.photo.model.PickerParameter;
import app.photo.result.PickResult;
import app.photo.result.contract.PickImageContract;
import app.photo.util.permission.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import tai.mengzhu.circle.base.BaseActivity;
import tai.mengzhu.circle.entity.NoteModel;
import tai.mengzhu.circle.event.RefreshEvent;

public class NoteFormActivity extends BaseActivity {
    /**
     * Set by the generated binding; init uses it, so the binding must run first.
     */
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView imageView;
    /**
     * Null when creating a note; onClick uses it to choose update or insert.
     */
    private NoteModel editingNote;
    /**
     * Comes from the edited note or from the picker; while it is null, saving is refused.
     */
    private String imagePath;
    private ActivityResultLauncher<PickerParameter> imagePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_noteform;
    }

    @Override
    protected void init() {
        topBar.setTitle("日记");
        topBar.addLeftBackImageButton()
                .setOnClickListener(v -> onBackClick(v));

        titleEdit = findViewById(R.id.editText);
        contentEdit = findViewById(R.id.editText2);
        imageView = findViewById(R.id.addimg);

        // getSerializableExtra returns null when there is no "item" extra, which means a new note.
        editingNote = (NoteModel) getIntent().getSerializableExtra("item");
        if (editingNote != null) {
            titleEdit.setText(editingNote.getTitle());
            contentEdit.setText(editingNote.getBody());
            Glide.with(this).load(editingNote.getImage()).into(imageView);
            imagePath = editingNote.getImage();
        }

        // A failed or cancelled pick keeps the previous picture and imagePath.
        imagePicker = registerForActivityResult(new PickImageContract(), new ActivityResultCallback<PickResult>() {
            @Override
            public void onActivityResult(PickResult result) {
                if (result.isSuccess()) {
                    imagePath = result.getPath();
                    Glide.with(NoteFormActivity.this).load(result.getPath()).into(imageView);
                }
            }
        });
    }

    @OnClick({R.id.button, R.id.addimg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                // Only the body and the picture are required; the title may be blank. For example,
                // an empty title, body "a" and a picked image passes this check.
                if (contentEdit.getText().toString().isEmpty() || imagePath == null) {
                    showTipDialog("请先完善日记内容!");
                    return;
                }
                if (editingNote != null) {
                    ContentValues values = new ContentValues();
                    values.put("title", titleEdit.getText().toString());
                    values.put("body", contentEdit.getText().toString());
                    values.put("image", imagePath);
                    // Updates only the title, body and image columns of the row with the edited
                    // note's id.
                    LitePal.update(NoteModel.class, values, editingNote.getId());
                    EventBus.getDefault().post(new RefreshEvent());
                    // Only the update path shows a toast; an insert finishes silently.
                    Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    NoteModel noteModel = new NoteModel();
                    noteModel.title = titleEdit.getText().toString();
                    noteModel.body = contentEdit.getText().toString();
                    noteModel.image = imagePath;
                    // Inserts a new row; the saved fields are set directly on the model.
                    noteModel.save();
                    EventBus.getDefault().post(new RefreshEvent());
                }
                finish();
                break;
            case R.id.addimg:
                // The picker opens only after the permission is granted; a denial does nothing.
                PermissionHelper.request(activity, "需要存储权限，用于图片，文件的获取和保存，实现功能", new PermissionHelper.Callback() {
                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onGranted() {
                        PickerParameter picker = new PickerParameter();
                        // Limits the picker to images and to a single selection, which matches the
                        // one imagePath.
                        picker.imageOnly();
                        picker.setMaxCount(1);
                        imagePicker.launch(picker);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showTipDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.show();
    }
}
