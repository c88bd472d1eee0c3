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
import com.zero.magicshow.stickers.d_2
import g.d.a.p.e_2
import g.d.a.p.f_2
import g.d.a.p.n
import app.photo.ImageUtils
import kotlinx.android.synthetic.main.activity_ps_sticker.*
import org.jetbrains.anko.startActivity
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.StickerAdapter
import tai.mengzhu.circle.adapter.StickerTypeAdapter
import tai.mengzhu.circle.decoration.SpacingDecoration
import tai.mengzhu.circle.util.BitmapHolder

class PsStickerActivity : BaseActivity() {

    private var hasPicture = false
    private var mClickPosition = -1
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    private lateinit var mStickerTypeAdapter: StickerTypeAdapter
    private lateinit var mStickerAdapter: StickerAdapter

    companion object {
        /**
         * Passing a picture switches the screen to standalone mode, where the result goes to
         * PsSaveActivity instead of back to the caller.
         */
        fun start(context: Context?, picture: String) {
            context?.let {
                it.startActivity<PsStickerActivity>("Picture" to picture)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_sticker

    override fun onPostCreate() {
        super.onPostCreate()
        // -1 means no sticker is waiting on the ad.
        if (mClickPosition == -1) return
        topBar.post {
            d_2.a(stickerView, mStickerAdapter.getItem(mClickPosition))
            // Reset so a later onPostCreate() does not add the same sticker again.
            mClickPosition = -1
        }
    }

    override fun init() {
        topBar.y("贴纸").setTextColor(Color.WHITE)
        topBar.s(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }
        topBar.v("应用", R.id.topbar_right_btn).apply {
            setOnClickListener {
                saveAndFinish()
            }
            setTextColor(Color.WHITE)
        }
        loadPicture()
        if (!hasPicture) {
            if (BitmapHolder.image == null) {
                finish()
                return
            }
            preparePreview()
        }
        setupAdapters()
        showBanner(bannerView)
    }

    private fun setupAdapters() {
        mStickerTypeAdapter = StickerTypeAdapter()
        mStickerTypeAdapter.C0 { _, _, position ->
            if (mStickerTypeAdapter.selectedPosition == position) {
                hideStickerPanel()
            } else {
                mStickerTypeAdapter.selectPosition(position)
                // Only type 0 reloads the sticker list. Other types keep whatever list is already
                // shown.
                if (position == 0) {
                    mStickerAdapter.x0(BitmapHolder.stickerList())
                }
                if (stickerPanel.visibility != View.VISIBLE) {
                    n.i(stickerPanel, 200, null, true, e_2.BOTTOM_TO_TOP)
                }
            }
        }
        recyclerStickerType.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (recyclerStickerType.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerStickerType.adapter = mStickerTypeAdapter

        mStickerAdapter = StickerAdapter()
        // In type 0, positions 0 to 2 are added at once. Any other sticker waits for the ad.
        mStickerAdapter.C0 { _, _, position ->
            if (mStickerTypeAdapter.selectedPosition != 0 || position >= 3) {
                // The sticker is added in onPostCreate() once the ad has been shown
                mClickPosition = position
                showVideoAd()
            } else {
                d_2.a(stickerView, mStickerAdapter.getItem(position))
            }
        }
        recyclerSticker.layoutManager = GridLayoutManager(this, 5)
        // The 5 here matches the grid's span count.
        recyclerSticker.k(SpacingDecoration(5, f_2.a(mContext, 10), f_2.a(mContext, 10)))
        recyclerSticker.adapter = mStickerAdapter

        btnClosePanel.setOnClickListener {
            hideStickerPanel()
        }
    }

    private fun loadPicture() {
        val imgPic = intent.getStringExtra("Picture")
        // A null or empty path falls back to the image already in BitmapHolder.
        hasPicture = !imgPic.isNullOrEmpty()
        if (hasPicture) {
            // If the save screen returns RESULT_OK this screen closes too. Otherwise the user can
            // keep editing.
            resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    finish()
                }
            }
            showLoading("")
            Glide.with(this)
                .asBitmap()
                .load(imgPic)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showErrorToast(topBar, "图片错误")
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        hideLoading()
                        BitmapHolder.image = resource
                        // The preview is only laid out once the bitmap has arrived.
                        preparePreview()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                })
        }
    }

    /**
     * With a picture from the intent, the output goes to BitmapHolder.result and the image is left
     * untouched. Otherwise it replaces BitmapHolder.image.
     */
    private fun saveAndFinish() {
        if (hasPicture) {
            if (stickerView.r()) {
                BitmapHolder.result = BitmapHolder.image
                resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
            } else {
                // Merge the sticker layer into the picture
                stickerView.setLocked(true)
                BitmapHolder.result =
                    ImageUtils.mergeBitmaps(BitmapHolder.image, stickerView.k())
                stickerView.setLocked(false)
                resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
            }
        } else {
            // When r() is true, the screen finishes without RESULT_OK.
            if (!stickerView.r()) {
                stickerView.setLocked(true)
                BitmapHolder.image =
                    ImageUtils.mergeBitmaps(BitmapHolder.image, stickerView.k())
                stickerView.setLocked(false)
                setResult(RESULT_OK)
            }
            finish()
        }
    }

    private fun preparePreview() {
        imgContainer.post {
            val layoutParams = img.layoutParams
            val ratio = BitmapHolder.image.width / BitmapHolder.image.height.toFloat()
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
            img.setImageBitmap(BitmapHolder.image)
            stickerView.layoutParams = stickerView.layoutParams.apply {
                width = layoutParams.width
                height = layoutParams.height
            }
        }
    }

    override fun doOnBackPressed() {
        // The first back press only closes an open panel. The next one leaves the screen.
        if (hideStickerPanel()) {
            super.doOnBackPressed()
        }
    }

    private fun hideStickerPanel(): Boolean {
        if (stickerPanel.visibility == View.VISIBLE) {
            // Clearing the type selection makes the next tap on the same type reopen the panel
            // rather than close it.
            mStickerTypeAdapter.selectPosition(-1)
            n.j(stickerPanel, 200, null, true, e_2.TOP_TO_BOTTOM)
            // false tells the caller the panel was open and has now been closed.
            return false
        }
        return true
    }
}
