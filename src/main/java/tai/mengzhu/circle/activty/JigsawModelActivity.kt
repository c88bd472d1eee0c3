/*
 * Lets the user choose a puzzle template from a three-column grid. It then collects exactly as
 * many images as the template has areas and passes the template's type, area count, theme and the
 * image paths to JigsawActivity. Control runs from init to the posted setupRecycler, then
 * onNextClicked, the permission callback, the picker and the result callback. The three puzzle
 * fields are state shared between onNextClicked, which fills them, and the picker callback, which
 * reads them.
 */
package tai.mengzhu.circle.activty

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.camerasm.cskwe.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout
import app.photo.model.PickerParameter
import app.photo.result.PickResult
import app.photo.result.contract.PickImageContract
import app.photo.util.permission.PermissionHelper
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.JigsawAdapter

class JigsawModelActivity : BaseActivity() {
    private lateinit var mAdapter: JigsawAdapter
    private var puzzleType = -1
    private var puzzlePieceSize = -1
    private var puzzleThemeId = -1

    private val topBar: QMUITopBarLayout
        get() = findViewById(ViewIds.topBar)

    private val templateList: RecyclerView
        get() = findViewById(ViewIds.templateList)

    override fun getLayoutId(): Int {
        return R.layout.activity_jigsaw_model
    }

    /**
     * Only a successful pick opens JigsawActivity and closes this screen; a cancelled pick leaves
     * it open for another try.
     */
    private val pickerPicture = registerForActivityResult(PickImageContract()) { result: PickResult ->
        if (result.isSuccess()) {
            JigsawActivity.start(
                this,
                puzzleType,
                puzzlePieceSize,
                puzzleThemeId,
                result.getPaths()
            )
            finish()
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onNextClicked(view: View) {
        // mAdapter is assigned by the posted setupRecycler, so this needs that runnable to have
        // run; a null selection only shows a tip.
        val templateItem = mAdapter.selectedItem as PuzzleLayout?
        if (templateItem != null) {
            // Layouts that are neither numbered kind keep whatever theme is already stored, which
            // is -1 unless an earlier pick set it.
            if (templateItem is NumberSlantLayout) {
                puzzleThemeId = templateItem.getTheme()
            } else if (templateItem is NumberStraightLayout) {
                puzzleThemeId = templateItem.getTheme()
            }
            // 0 for slant templates, 1 for every other type.
            puzzleType = if (templateItem is SlantPuzzleLayout) 0 else 1
            puzzlePieceSize = templateItem.getAreaCount()

            PermissionHelper.request(activity, "需要权限，用于图片，获取和保存，实现功能", object : PermissionHelper.Callback {
                override fun onGranted() {
                    val pic = PickerParameter()
                    pic.imageOnly()
                    // Min and max are both the area count, so a four-area template requires
                    // exactly four images.
                    pic.setMaxCount(puzzlePieceSize)
                    pic.setMinCount(puzzlePieceSize)
                    pickerPicture.launch(pic)
                }

            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        } else {
            showTip(topBar, "请先选择模板")
        }
    }

    private fun setupRecycler() {
        mAdapter = JigsawAdapter()
        mAdapter.setOnItemClickListener { _, _, position ->
            onTemplateClicked(position)
        }
        // The next line turns off change animations so selection updates do not cross-fade items;
        // the cast relies on the list's animator being a SimpleItemAnimator.
        templateList.layoutManager = GridLayoutManager(this, 3)
        (templateList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        templateList.adapter = mAdapter
    }

    private fun onTemplateClicked(position: Int) {
        mAdapter.selectPosition(position)
    }

    override fun init() {
        topBar.setTitle("拼图")
        topBar.addLeftBackImageButton().setOnClickListener { view -> onBackClicked(view) }
        puzzleThemeId = -1
        puzzleType = puzzleThemeId
        puzzlePieceSize = puzzleType
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text)
            .setOnClickListener { this.onNextClicked(it) }
        templateList.post { this.setupRecycler() }
    }
}
