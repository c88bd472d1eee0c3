/*
 * Shows the device's media in a list and, on confirm, returns the picked items as an ArrayList of
 * MediaData under EXTRA_RESULT. The PickerParameter read from the intent drives the top bar texts,
 * the permission set, the image-only filter and the count checks, and it is handed to
 * ImageGridAdapter, which keeps the selection that confirm reads back. The media list is loaded
 * only from the permission callback's onGranted, so load runs after storage access is granted or
 * was already held.
 */
package app.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;

import app.photo.adapter.ImageGridAdapter;
import app.photo.adapter.ItemSelectListener;
import app.photo.model.MediaData;
import app.photo.model.PickerParameter;
import app.photo.picker.util.LocalMediaLoader;
import app.photo.util.permission.PermissionHelper;
import kotlin.Unit;

/**
 * The picker screen: lists the device's media and returns the picked files in pick order
 * (see PickImageContract).
 */
public class MediaPickerActivity extends AppCompatActivity implements ItemSelectListener {
    public static final String EXTRA_PARAMETER = "parameter";
    public static final String EXTRA_RESULT = "result";

    private PickerParameter parameter;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        // With no extra the default request applies, a single pick of exactly one item with
        // pictures and videos.
        parameter = (PickerParameter) getIntent().getSerializableExtra(EXTRA_PARAMETER);
        if (parameter == null) parameter = new PickerParameter();

        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle(parameter.getTitle()).setTextColor(Color.WHITE);
        // Finishing without setResult gives the caller RESULT_CANCELED, which PickImageContract
        // turns into an empty PickResult.
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> finish());
        Button confirm = topBar.addRightTextButton(parameter.getConfirmText(), R.id.topbar_right_btn);
        confirm.setTextColor(Color.WHITE);
        confirm.setOnClickListener(v -> confirm());

        adapter = new ImageGridAdapter(parameter, this);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // Needs parameter to be set already, since the permission list depends on its image-only
        // flag.
        String[] permissions = storagePermissions();
        PermissionHelper.request(this, "需要存储权限，用于选择本地图片和视频", new PermissionHelper.Callback() {
            @Override
            public void onGranted() {
                load();
            }

            @Override
            public void onDenied() {
                // Runs the interface's own empty onDenied through Kotlin's DefaultImpls, so a
                // refusal just leaves the list unloaded.
                PermissionHelper.Callback.DefaultImpls.onDenied(this);
            }
        }, permissions);
    }

    private String[] storagePermissions() {
        // Below Android 13 one READ_EXTERNAL_STORAGE covers pictures and videos; from 13 access is
        // per media type, so video access is asked only when videos can be shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return parameter.isImageOnly() ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    }

    private void load() {
        // Kotlin's Function1 needs a return value, hence Unit.INSTANCE.
        kotlin.jvm.functions.Function1<ArrayList<MediaData>, Unit> onLoaded = items -> {
            adapter.setList(items);
            return Unit.INSTANCE;
        };
        if (parameter.isImageOnly()) {
            LocalMediaLoader.loadImages(this, onLoaded);
        } else {
            LocalMediaLoader.loadAll(this, onLoaded);
        }
    }

    private void confirm() {
        ArrayList<MediaData> picked = adapter.getSelectedItems();
        // For example, with minCount 2 and one item picked, a toast shows and the screen stays
        // open.
        if (picked.size() < parameter.getMinCount()) {
            Toast.makeText(this, "请至少选择" + parameter.getMinCount() + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extra gets a new list, so later changes to the adapter's selection do not reach it.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, new ArrayList<>(picked)));
        finish();
    }

    /**
     * Taps on an item's body do nothing on this screen.
     */
    @Override
    public void onItemClick(View v, MediaData bucketData) {
    }

    @Override
    public void onLimitExceeded() {
        Toast.makeText(this, "最多只能选择" + parameter.getMaxCount() + "个", Toast.LENGTH_SHORT).show();
    }
}
