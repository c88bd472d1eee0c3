/*
 * Adds stickers to a picture, taken either from a "Picture" string in the intent (loaded with
 * Glide into BitmapHolder.bitmap) or from a bitmap already in BitmapHolder. A row of sticker types
 * opens a sliding panel with a five-column grid of that type's stickers. The first three stickers
 * of type 0 go onto stickerView at once. Any other sticker is stored in mClickPosition and added
 * in onAdClosed after an ad. On apply, the sticker layer is merged with the picture. With an
 * intent picture, the merge goes to BitmapHolder.resultBitmap and PsSaveActivity is opened.
 * Otherwise it replaces BitmapHolder.bitmap and the screen returns RESULT_OK.
 */
package tai.mengzhu.circle.activty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.camerasm.cskwe.R
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import app.photo.ImageUtils
import org.jetbrains.anko.startActivity
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.StickerAdapter
import tai.mengzhu.circle.adapter.StickerTypeAdapter
import tai.mengzhu.circle.decoration.SpacingDecoration
import tai.mengzhu.circle.util.BitmapHolder

class PsStickerActivity : BaseActivity() {

    /**
     * Set by loadPicture; saveAndFinish and init use it to pick between the intent-picture route
     * and the shared-bitmap route.
     */
    private var hasPicture = false
    /**
     * Position of a sticker waiting for an ad to close; -1 means none is pending.
     */
    private var mClickPosition = -1
    /**
     * Registered only when hasPicture is true; otherwise it stays null and the launch calls in
     * saveAndFinish do nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    private lateinit var mStickerTypeAdapter: StickerTypeAdapter
    private lateinit var mStickerAdapter: StickerAdapter

    private val topBar: QMUITopBarLayout get() = findViewById(ViewIds.topBar)
    private val imgContainer: FrameLayout get() = findViewById(ViewIds.imgContainer)
    private val img: ImageView get() = findViewById(ViewIds.img)
    private val stickerView: StickerView get() = findViewById(ViewIds.stickerView)
    private val stickerPanel: View get() = findViewById(ViewIds.stickerPanel)
    private val recyclerStickerType: RecyclerView get() = findViewById(ViewIds.recyclerStickerType)
    private val recyclerSticker: RecyclerView get() = findViewById(ViewIds.recyclerSticker)
    private val btnClosePanel: QMUIAlphaImageButton get() = findViewById(ViewIds.btnClosePanel)
    private val bannerView: FrameLayout get() = findViewById(ViewIds.bannerView)

    companion object {
        // A null context starts nothing; the picture string is read back by loadPicture under the
        // same "Picture" key.
        fun start(context: Context?, picture: String) {
            context?.let {
                it.startActivity<PsStickerActivity>("Picture" to picture)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_sticker

    override fun onAdClosed() {
        super.onAdClosed()
        // When no sticker click is pending, closing an ad adds nothing.
        if (mClickPosition == -1) return
        topBar.post {
            StickerHelper.a(stickerView, mStickerAdapter.getItem(mClickPosition))
            // Reset after adding, so a later ad close does not add the same sticker again.
            mClickPosition = -1
        }
    }

    override fun init() {
        topBar.setTitle("贴纸").setTextColor(Color.WHITE)
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("应用", R.id.topbar_right_btn).apply {
            setOnClickListener {
                saveAndFinish()
            }
            setTextColor(Color.WHITE)
        }
        // The Glide load is asynchronous, so with an intent picture the preview is prepared in
        // onResourceReady instead of here.
        loadPicture()
        if (!hasPicture) {
            if (BitmapHolder.bitmap == null) {
                finish()
                return
            }
            preparePreview()
        }
        setupAdapters()
        showBannerAd(bannerView)
    }

    private fun setupAdapters() {
        mStickerTypeAdapter = StickerTypeAdapter()
        mStickerTypeAdapter.setOnItemClickListener { _, _, position ->
            if (mStickerTypeAdapter.selectedPosition == position) {
                hideStickerPanel()
            } else {
                mStickerTypeAdapter.selectPosition(position)
                // Each type shows its own stickers.
                mStickerAdapter.setList(BitmapHolder.stickerList(position))
                // The slide-in runs only when the panel is hidden, so switching types while it is
                // open just swaps the list.
                if (stickerPanel.visibility != View.VISIBLE) {
                    QMUIViewHelper.slideIn(stickerPanel, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
                }
            }
        }
        recyclerStickerType.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (recyclerStickerType.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerStickerType.adapter = mStickerTypeAdapter

        mStickerAdapter = StickerAdapter()
        mStickerAdapter.setOnItemClickListener { _, _, position ->
            if (mStickerTypeAdapter.selectedPosition != 0 || position >= 3) {
                // The sticker is added in onPostCreate() once the ad has been shown
                mClickPosition = position
                showAd()
            } else {
                StickerHelper.a(stickerView, mStickerAdapter.getItem(position))
            }
        }
        recyclerSticker.layoutManager = GridLayoutManager(this, 5)
        recyclerSticker.addItemDecoration(SpacingDecoration(5, QMUIDisplayHelper.dp2px(mContext, 10), QMUIDisplayHelper.dp2px(mContext, 10)))
        recyclerSticker.adapter = mStickerAdapter

        btnClosePanel.setOnClickListener {
            hideStickerPanel()
        }
    }

    private fun loadPicture() {
        val imgPic = intent.getStringExtra("Picture")
        // An empty string is treated the same as a missing extra.
        hasPicture = !imgPic.isNullOrEmpty()
        if (hasPicture) {
            // registerForActivityResult has to be called before the activity reaches STARTED, so
            // this registration must stay on a path that runs that early.
            resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // When PsSaveActivity returns RESULT_OK this screen closes too; any other result
                // leaves the user here to keep editing.
                if (it.resultCode == RESULT_OK) {
                    finish()
                }
            }
            // hideLoading is called in both the failure and the success callback, so the spinner
            // ends either way.
            showLoading("")
            Glide.with(this)
                .asBitmap()
                .load(imgPic)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showErrorTip(topBar, "图片错误")
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        hideLoading()
                        // Stored globally because preparePreview and saveAndFinish both read
                        // BitmapHolder.bitmap.
                        BitmapHolder.bitmap = resource
                        preparePreview()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                })
        }
    }

    /**
     * With a picture from the intent, the output goes to BitmapHolder.result and the image is left
     * untouched. Otherwise it replaces BitmapHolder.bitmap.
     */
    private fun saveAndFinish() {
        if (hasPicture) {
            if (stickerView.hasNoSticker()) {
                // With no stickers, the loaded picture goes to the save screen unchanged.
                BitmapHolder.resultBitmap = BitmapHolder.bitmap
                resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
            } else {
                // Merge the sticker layer into the picture
                stickerView.setLocked(true)
                // The sticker view is locked only while createBitmap() runs and unlocked right
                // after.
                BitmapHolder.resultBitmap =
                    ImageUtils.mergeBitmaps(BitmapHolder.bitmap, stickerView.createBitmap())
                stickerView.setLocked(false)
                resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
            }
        } else {
            // When hasNoSticker() is true, the screen finishes without RESULT_OK.
            if (!stickerView.hasNoSticker()) {
                stickerView.setLocked(true)
                BitmapHolder.bitmap =
                    ImageUtils.mergeBitmaps(BitmapHolder.bitmap, stickerView.createBitmap())
                stickerView.setLocked(false)
                setResult(RESULT_OK)
            }
            finish()
        }
    }

    private fun preparePreview() {
        // Same fit-inside sizing as the light screen: a 1000x1500 bitmap (ratio 0.67) in a
        // 1080x1400 container (ratio 0.77) takes the else branch and becomes about 933x1400.
        // stickerView is then sized to match, so createBitmap covers the same area as the shown
        // image.
        imgContainer.post {
            val layoutParams = img.layoutParams
            val ratio = BitmapHolder.bitmap.width / BitmapHolder.bitmap.height.toFloat()
            if (ratio > imgContainer.width / imgContainer.height.toFloat()) {
                layoutParams.apply {
                    height = (imgContainer.width / ratio).toInt()
                    width = imgContainer.width
                }
            } else {
                layoutParams.apply {
                    width = (imgContainer.height * ratio).toInt()
                    height = imgContainer.height
                }
            }
            img.layoutParams = layoutParams
            img.setImageBitmap(BitmapHolder.bitmap)
            stickerView.layoutParams = stickerView.layoutParams.apply {
                width = layoutParams.width
                height = layoutParams.height
            }
        }
    }

    override fun handleBackPress() {
        // A first back press with the panel open only closes the panel; the next press leaves the
        // screen.
        if (hideStickerPanel()) {
            super.handleBackPress()
        }
    }

    /**
     * Returns true when the panel was already hidden, meaning the caller may go on. It returns
     * false after starting to hide it. Clearing the type selection lets a tap on the same type
     * open the panel again.
     */
    private fun hideStickerPanel(): Boolean {
        if (stickerPanel.visibility == View.VISIBLE) {
            mStickerTypeAdapter.selectPosition(-1)
            QMUIViewHelper.slideOut(stickerPanel, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            return false
        }
        return true
    }
}
