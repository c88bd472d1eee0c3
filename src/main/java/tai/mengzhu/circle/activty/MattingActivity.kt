/*
 * Runs a cut-out editor over the image in BitmapHolder.bitmap. A horizontal mode list sets the
 * status and drives mattingView, while undo and redo act on the view, and every change refreshes
 * both buttons' enabled state. Saving goes through an ad first: the save button only calls showAd,
 * and onAdClosed starts the actual save. The save copies the cut-out into a new bitmap, stores it
 * in BitmapHolder.resultBitmap and opens PsSaveActivity, whose RESULT_OK closes this screen. Back
 * presses either leave normally or reset the mode and selection, depending on the view's state.
 */
package tai.mengzhu.circle.activty

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.camerasm.cskwe.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.matting.MattingView
import lib.matting.ui.adapter.MattingAdapter
import lib.matting.ui.model.MattingMode
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.util.BitmapHolder
import kotlin.concurrent.thread

class MattingActivity : BaseActivity() {
    private var saveLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * A status of -3 blocks saving; it is the starting value and the one handleBackPress restores,
     * and otherwise the field holds the last chosen mode's type.
     */
    private var status = -3
    private lateinit var mattingAdapter: MattingAdapter

    private val topBar: QMUITopBarLayout
        get() = findViewById(ViewIds.topBar)

    private val mattingView: MattingView
        get() = findViewById(ViewIds.mattingView)

    private val undoButton: QMUIAlphaImageButton
        get() = findViewById(ViewIds.undoButton)

    private val redoButton: QMUIAlphaImageButton
        get() = findViewById(ViewIds.redoButton)

    private val modeList: RecyclerView
        get() = findViewById(ViewIds.modeList)

    private val bannerContainer: FrameLayout
        get() = findViewById(ViewIds.bannerContainer)

    override fun getLayoutId(): Int {
        return R.layout.activity_fun_matting
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting queues the save on the UI thread's message queue instead of running it inside
        // the ad callback.
        topBar.post(Runnable {
            this.onSaveClicked(
                this
            )
        })
    }

    private fun onBackNavClicked(view: View) {
        handleBackPress()
    }

    private fun onSaveButtonClicked(view: View) {
        showAd()
    }

    private fun onSaveClicked(host: MattingActivity) {
        val isSupported: Boolean =
            internalSaveSupported(host)
        if (isSupported) {

            host.showLoading("正在保存...")
            val mattingImage = host.mattingView.getMattingImage()

            // The copy is the same size as the cut-out, ARGB_8888 on a transparent fill so alpha
            // survives; an 800×600 image gives an 800×600 bitmap of 800·600·4 = 1,920,000 bytes.
            val bitmap: Bitmap = Bitmap.createBitmap(
                mattingImage.getWidth(),
                mattingImage.getHeight(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            canvas.drawBitmap(mattingImage, 0f, 0f, null)

            BitmapHolder.resultBitmap = bitmap
            // The worker thread only posts back, so hiding the loader and launching PsSaveActivity
            // both run on the UI thread.
            thread {
                host.runOnUiThread {
                    host.hideLoading()
                    host.saveLauncher?.launch(
                        Intent(
                            host,
                            PsSaveActivity::class.java
                        )
                    )
                }
            }

        } else {
            host.showTip(host.topBar, "请先绘制抠图区域")
        }
    }

    private fun internalSaveSupported(
        callback: MattingActivity
    ): Boolean {
        val matting: MattingView = callback.mattingView
        // True only when status is not -3 and matting.h() returns true; after a back-press reset
        // this is false whatever h() returns.
        return !(callback.status == -3 || !matting.h())
    }

    private fun onStatusChanged(mode: MattingMode) {
        // The status is stored before dispatch; types -2 and -1 get their own calls, and any other
        // type is passed on to s().
        status = mode.getType()
        when (mode.getType()) {
            -2 -> mattingView.u()
            -1 -> mattingView.t()
            else -> mattingView.s(mode.getType())
        }
        this.updateButtons()
    }

    private fun onUndoClicked(view: View) {
        mattingView.v()
        this.updateButtons()
    }

    private fun onRedoClicked(view: View) {
        mattingView.o()
        this.updateButtons()
    }

    private fun onActionChanged(view: View) {
        this.updateButtons()
    }

    private fun onSaveResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun updateButtons() {
        val matting: MattingView = mattingView
        // Runs after every undo, redo, mode change and view action so the buttons follow j() and
        // i().
        undoButton.isEnabled = matting.j()
        redoButton.isEnabled = matting.i()
    }

    override fun init() {
        topBar.setTitle("抠图")
        topBar.addLeftImageButton(
            R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back
        ).setOnClickListener { this.onBackNavClicked(it) }
        topBar.addRightTextButton("保存", R.id.topbar_right_btn)
            .setOnClickListener { this.onSaveButtonClicked(it) }
        mattingAdapter = MattingAdapter()
        // The selected mode is drawn in the parsed color and the rest in gray.
        mattingAdapter.setSelectColor(Color.parseColor("#EC9FEB"))
        mattingAdapter.setDefaultColor(Color.GRAY)
        mattingAdapter.setOnModeSelectedListener { mode: MattingMode -> this.onStatusChanged(mode) }
        modeList.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        (modeList.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        modeList.setAdapter(mattingAdapter)
        undoButton.setOnClickListener { view -> this.onUndoClicked(view) }
        redoButton.setOnClickListener { view -> this.onRedoClicked(view) }
        updateButtons()
        mattingView.r(BitmapHolder.bitmap)
        mattingView.setOnActionListener { view -> this.onActionChanged(view) }
        // Registered here rather than as a property, so saveLauncher stays null, and the save's
        // launch call does nothing, until init has run.
        saveLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            this.onSaveResult(result)
        }
        showBannerAd(bannerContainer, findViewById<ViewGroup>(R.id.bannerView2))

    }

    override fun onDestroy() {
        mattingView.p()
        super.onDestroy()
    }

    override fun handleBackPress() {

        val matting = mattingView
        // When g() is false the back press does not leave. It restores status -3, clears the
        // adapter's selection with -1, calls k() and refreshes the buttons, so saving stays
        // blocked until a mode is chosen again.
        if (matting.g()) {
            super.handleBackPress()
        } else {
            status = -3
            mattingAdapter.setSelection(-1)
            matting.k()
            this.updateButtons()
        }
    }
}
