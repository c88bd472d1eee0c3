/*
 * Builds a jigsaw from the template and picture paths passed in its intent. PuzzleUtils supplies
 * the layout from type, piece size and theme, and each path is decoded and added as a piece.
 * Saving captures the whole puzzle view into BitmapHolder.resultBitmap and starts PsSaveActivity
 * through a result launcher. When that screen reports success, this one closes too.
 */
package tai.mengzhu.circle.activty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.util.ArrayList;
import java.util.List;

import app.photo.ImageUtils;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

/**
 * 拼图: the chosen template filled with the chosen pictures; Save hands the jigsaw to PsSaveActivity.
 */
public class JigsawActivity extends BaseActivity {
    private ActivityResultLauncher<Intent> saveLauncher;

    /**
     * These are the extras that init reads back; the pieces are added in the order of the paths in
     * the list.
     */
    public static void start(Context context, int type, int pieceSize, int themeId, ArrayList<String> pictures) {
        context.startActivity(new Intent(context, JigsawActivity.class).putExtra("type", type)
                .putExtra("pieceSize", pieceSize).putExtra("themeId", themeId).putStringArrayListExtra("pictures", pictures));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jigsaw;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(ViewIds.topBar);
        topBar.setTitle("拼图").setTextColor(Color.WHITE);
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(v -> finish());
        topBar.addRightTextButton("保存", R.id.topbar_right_btn).setOnClickListener(v -> save());
        // Only RESULT_OK closes the screen; any other result leaves the jigsaw open so it can be
        // saved again.
        saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) finish();
        });

        Intent intent = getIntent();
        PuzzleView puzzleView = findViewById(ViewIds.puzzleView);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);
        // Missing extras fall back to type 1, piece size 0 and theme 0.
        puzzleView.setPuzzleLayout(PuzzleUtils.getPuzzleLayout(intent.getIntExtra("type", 1),
                intent.getIntExtra("pieceSize", 0), intent.getIntExtra("themeId", 0)));
        List<Bitmap> pieces = new ArrayList<>();
        for (String path : intent.getStringArrayListExtra("pictures")) {
            pieces.add(ImageUtils.decodeSampledRotated(path, 1080, 1080));
        }
        puzzleView.addPieces(pieces);
    }

    private void save() {
        // The capture includes the drawn lines and outer frame. It is stored before launching
        // because the holder is how PsSaveActivity gets its picture.
        BitmapHolder.resultBitmap = ImageUtils.captureView(findViewById(ViewIds.puzzleView));
        saveLauncher.launch(new Intent(this, PsSaveActivity.class));
    }
}
