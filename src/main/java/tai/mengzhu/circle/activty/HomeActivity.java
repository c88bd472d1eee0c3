/*
 * Wires each button of the home layout to the screen it opens, using a map from view id to action
 * with one click listener per entry. Tools that need a picture go through pick, which stores the
 * next step in onPicked and launches the single-image picker. The picker's callback, registered
 * once in init, then hands the chosen path to that stored step. Buttons that need no picture open
 * their screen straight away.
 */
package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.activity.result.ActivityResultLauncher;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.photo.model.PickerParameter;
import app.photo.result.contract.PickImageContract;
import tai.mengzhu.circle.base.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

/**
 * The start: one button per entry screen. A tool that works on a picture first asks the picker
 * for one.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Registered in init, which runs during onCreate, because activity result launchers must be
     * registered before the screen starts.
     */
    private ActivityResultLauncher<PickerParameter> picker;
    /**
     * Holds only the latest request: a second pick before the picker returns replaces the first
     * step, and the callback runs whichever step was stored last.
     */
    private Consumer<String> onPicked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewById(R.id.topBar)).setTitle(getString(R.string.app_name)).setTextColor(Color.WHITE);
        picker = registerForActivityResult(new PickImageContract(), result -> {
            // A cancelled or failed pick runs nothing and leaves the stored step in place until
            // the next pick replaces it.
            if (result.isSuccess()) onPicked.accept(result.getPath());
        });
        Map<Integer, Runnable> actions = new LinkedHashMap<>();
        actions.put(R.id.home_hub, () -> pick(path -> PsActivity.COMPANION.start(this, path)));
        actions.put(R.id.home_camera, () -> open(CameraActivity.class));
        actions.put(R.id.home_filter, () -> pick(path -> PsFilterActivity.Companion.start(this, path, 0)));
        actions.put(R.id.home_sticker, () -> pick(path -> PsStickerActivity.Companion.start(this, path)));
        actions.put(R.id.home_text, () -> pick(path -> PsTxtActivity.Companion.start(this, path)));
        actions.put(R.id.home_mosaic, () -> pick(path -> PsMosaicActivity.launcher.start(this, path)));
        actions.put(R.id.home_crop, () -> pick(path -> PsCropActivity.Companion.start(this, path)));
        actions.put(R.id.home_graffiti, () -> pick(path ->
                startActivity(new Intent(this, PsGraffitiActivity.class).putExtra("Picture", path))));
        actions.put(R.id.home_matting, () -> pick(path -> {
            // The matting screen gets its picture through the shared holder, so the bitmap is
            // decoded and set before that screen is opened.
            BitmapHolder.bitmap = BitmapFactory.decodeFile(path);
            open(MattingActivity.class);
        }));
        // Drawing starts with no picture and mode 1, while doodling below passes the picked path
        // with mode 2.
        actions.put(R.id.home_draw, () -> DrawActivity2.Companion.start(this, "", 1));
        actions.put(R.id.home_doodle, () -> pick(path -> DrawActivity2.Companion.start(this, path, 2)));
        actions.put(R.id.home_jigsaw, () -> open(JigsawModelActivity.class));
        actions.put(R.id.home_puzzle, () -> PuzzleActivity.launcher.start(this));
        actions.put(R.id.home_compress, () -> open(CompressActivity.class));
        actions.put(R.id.home_private, () -> open(AlbumPrivateActivity1.class));
        actions.put(R.id.home_diary, () -> open(XiangCeActivity.class));
        actions.put(R.id.home_files, () -> open(FileActivity.class));
        actions.put(R.id.home_images, () -> open(LocalImageActivity.class));
        actions.put(R.id.home_videos, () -> open(LocalVideoActivity.class));
        for (Map.Entry<Integer, Runnable> action : actions.entrySet()) {
            // Each lambda captures its own entry, so every button runs only the action stored
            // under its id.
            findViewById(action.getKey()).setOnClickListener(v -> action.getValue().run());
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private void pick(Consumer<String> then) {
        onPicked = then;
        picker.launch(new PickerParameter().imageOnly().setMaxCount(1));
    }
}
