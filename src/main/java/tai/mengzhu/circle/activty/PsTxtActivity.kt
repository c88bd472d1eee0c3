/*
 * Lets the user lay text stickers over a picture, style them, and flatten the result for a save
 * screen. The companion `start` passes an image path under "Picture". `init` loads that image
 * through Glide into `BitmapHolder.bitmap` and sizes the image and sticker views to the same box.
 * The typeface list, color pickers and seek bar restyle whichever `TextSticker` is current. The
 * apply button shows an ad, and `onAdClosed` merges the sticker layer onto the picture and opens
 * `PsSaveActivity`. A successful result from that screen finishes this one.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.camerasm.cskwe.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.TextInputDialog
import com.zero.magicshow.stickers.TextSticker

import app.photo.ImageUtils

import org.jetbrains.anko.startActivity

import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.TypefaceAdapter
import tai.mengzhu.circle.util.BitmapHolder
import tai.mengzhu.circle.view.ColorPickerView

import kotlin.concurrent.thread

class PsTxtActivity : BaseActivity() {
    private lateinit var mTypefaceAdapter: TypefaceAdapter
    /**
     * Color given to each new sticker, and the middle stop of the shade picker's gradient; both
     * color listeners overwrite it.
     */
    private var textColor = Color.rgb(0, 255, 255)
    override fun getLayoutId() = R.layout.activity_ps_txt

    /**
     * The work is posted to the top bar so it runs on the UI thread after the ad has closed. The
     * sticker view is locked before its layer is captured, then the capture is merged over the
     * original bitmap. The merged bitmap is stored in the shared holder before the save screen is
     * launched.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            findViewById<StickerView>(ViewIds.stickerView).setLocked(true)
            BitmapHolder.resultBitmap =
                ImageUtils.mergeBitmaps(
                    BitmapHolder.bitmap,
                    findViewById<StickerView>(ViewIds.stickerView).createBitmap()
                )
            // The safe call skips the launch if `init` has not yet registered the launcher.
            resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
        }
    }

    /**
     * Set in `init`; stays null until then.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("文字")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftImageButton(R.mipmap.back_white_icon, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton(
            "应用",
            R.id.topbar_right_btn
        ).setOnClickListener {
            // With no sticker the button only shows a tip, so the ad and the merge run only when
            // at least one sticker exists.
            if (findViewById<StickerView>(ViewIds.stickerView).hasNoSticker()) {
                showTip(
                    findViewById<QMUITopBarLayout>(ViewIds.topBar),
                    "文字未添加"
                )
                return@setOnClickListener
            }
            showAd()
        }
        // The picture loads asynchronously, so `setupViews` can attach listeners before the bitmap
        // arrives. The launcher is registered during `init` because AndroidX requires
        // `registerForActivityResult` before the activity reaches STARTED.
        loadPicture()
        setupViews()
        showBannerAd(
            findViewById<FrameLayout>(ViewIds.bannerContainer1),
            findViewById<FrameLayout>(ViewIds.bannerContainer2)
        )

        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    private fun loadPicture() {
        val path = intent.getStringExtra("Picture")
        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(
                object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        // The bitmap is kept in the shared holder because both `layoutImageView`
                        // and the merge in `onAdClosed` read it from there.
                        BitmapHolder.bitmap = resource
                        postImageLayout()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                    // A failed load shows a tip and closes the screen, since no later step can
                    // work without a bitmap.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        showTip(
                            findViewById<QMUITopBarLayout>(ViewIds.topBar),
                            "图片错误"
                        )
                        finish()
                    }
                })
    }

    private fun setupViews() {
        mTypefaceAdapter = TypefaceAdapter()
        // The chosen font reaches the current sticker only when `selectPosition` returns true and
        // a text sticker is selected. The text is then resized for the new font and the view
        // redrawn.
        mTypefaceAdapter.setOnItemClickListener { _, _, i ->
            if (mTypefaceAdapter.selectPosition(i)) {
                val sticker = findViewById<StickerView>(ViewIds.stickerView).currentSticker
                if (sticker is TextSticker) {
                    val textSticker = sticker
                    textSticker.setTypeface(mTypefaceAdapter.getItem(i) as Typeface)
                    textSticker.resizeText()
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.typefaceRecycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<RecyclerView>(ViewIds.typefaceRecycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(ViewIds.typefaceRecycler).adapter = mTypefaceAdapter
        findViewById<ColorPickerView>(ViewIds.colorPicker).setOnColorPickerChangeListener(
            object : ColorPickerView.OnColorPickerChangeListener {
                // A new hue rebuilds the shade gradient as black, hue, white. The text color is
                // then read back from the shade picker rather than taken from the hue, so the
                // sticker gets the shaded color.
                override fun onColorChanged(view: ColorPickerView?, vslue: Int) {
                    findViewById<ColorPickerView>(ViewIds.colorShadePicker).setColors(
                        Color.BLACK,
                        vslue,
                        Color.WHITE
                    )
                    textColor = findViewById<ColorPickerView>(ViewIds.colorShadePicker).color
                    val sticker = findViewById<StickerView>(ViewIds.stickerView).currentSticker
                    if (sticker is TextSticker) {
                        (sticker as TextSticker).setTextColor(textColor)
                        findViewById<StickerView>(ViewIds.stickerView).invalidate()
                    }
                }

                override fun onStartTrackingTouch(view: ColorPickerView?) {}
                override fun onStopTrackingTouch(view: ColorPickerView?) {}
            })
        // Starts the shade gradient around the default text color before any hue has been picked.
        findViewById<ColorPickerView>(ViewIds.colorShadePicker).setColors(Color.BLACK, textColor, Color.WHITE)
        findViewById<ColorPickerView>(ViewIds.colorShadePicker).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(view: ColorPickerView?, vslue: Int) {
                // Here the value is used directly, because this picker already produces the final
                // shade.
                textColor = vslue
                val sticker = findViewById<StickerView>(ViewIds.stickerView).currentSticker
                if (sticker is TextSticker) {
                    (sticker as TextSticker).setTextColor(textColor)
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }

            override fun onStartTrackingTouch(view: ColorPickerView?) {}
            override fun onStopTrackingTouch(view: ColorPickerView?) {}
        })
        findViewById<SeekBar>(ViewIds.sizeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the label follows the drag; the sticker itself is resized on release, in
                // `onStopTrackingTouch`.
                findViewById<TextView>(ViewIds.sizeText).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Progress 10, for example, gives a size of 75, and progress 0 gives the minimum of
            // 55.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val sticker = findViewById<StickerView>(ViewIds.stickerView).currentSticker
                if (sticker is TextSticker) {
                    // Seek bar progress maps to a text size of 55 + progress * 2
                    (sticker as TextSticker).setTextSize(
                        55 + findViewById<SeekBar>(ViewIds.sizeSeekBar).progress * 2
                    )
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }
        })
        // Selecting a sticker syncs the controls to it, so later edits start from that sticker's
        // own font and size.
        findViewById<StickerView>(ViewIds.stickerView).setOnCheckStickerListener { drawable ->
            if (drawable is TextSticker) {
                val sticker = drawable
                mTypefaceAdapter.selectItem(sticker.typeface)
                // This inverts the size mapping: a size of 75 gives (75 - 55) / 2 = 10. Integer
                // division drops odd remainders, so a size of 76 also shows 10. `SeekBar` clamps
                // values outside its range.
                findViewById<SeekBar>(ViewIds.sizeSeekBar).progress = (sticker.textSize - 55) / 2
            }
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.addTextButton).setOnClickListener { showTextInputDialog() }
        // Each tab shows one panel and hides the others: rb_txt1 shows fonts, rb_txt2 colors, and
        // rb_txt3 the size controls. Any other id leaves the visibility as it is.
        findViewById<RadioGroup>(ViewIds.radioGroup).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.rb_txt1 -> {
                    findViewById<RecyclerView>(ViewIds.typefaceRecycler).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.colorLayout).visibility = View.GONE
                    findViewById<SeekBar>(ViewIds.sizeSeekBar).visibility =
                        View.GONE
                    findViewById<TextView>(ViewIds.sizeText).visibility =
                        View.GONE
                }
                R.id.rb_txt3 -> {
                    findViewById<RecyclerView>(ViewIds.typefaceRecycler).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.colorLayout).visibility = View.GONE
                    findViewById<TextView>(ViewIds.sizeText).visibility = View.VISIBLE
                    findViewById<SeekBar>(ViewIds.sizeSeekBar).visibility = View.VISIBLE
                }
                R.id.rb_txt2 -> {
                    findViewById<RecyclerView>(ViewIds.typefaceRecycler).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.colorLayout).visibility = View.VISIBLE
                    findViewById<SeekBar>(ViewIds.sizeSeekBar).visibility =
                        View.GONE
                    findViewById<TextView>(ViewIds.sizeText).visibility =
                        View.GONE
                }
            }
        }
        loadTypefaces()
    }

    /**
     * Fonts are read from assets on a worker thread, and the adapter is filled back on the UI
     * thread.
     */
    private fun loadTypefaces() {
        showLoading("")
        thread {
            val typefaceList = ArrayList<Typeface>()
            // The default typeface is added first, so position 0 always exists even when the asset
            // folder is empty or missing.
            typefaceList.add(Typeface.DEFAULT)
            val assetsList = assets.list("typeface")
            // `assets.list` may return null; the list then holds only the default typeface.
            if (assetsList != null) {
                for (item in assetsList) {
                    typefaceList.add(
                        Typeface.createFromAsset(assets, "typeface/$item")
                    )
                }
            }
            runOnUiThread {
                hideLoading()
                mTypefaceAdapter.setList(typefaceList)
            }
        }
    }

    private fun showTextInputDialog() {
        val inputDialog = TextInputDialog(
            this
        )
        inputDialog.setOnConfirmListener(object : TextInputDialog.OnConfirmListener {
            override fun onConfirm(dialog: TextInputDialog) {
                val content = dialog.inputText
                // Empty or null input shows a toast and returns before `dismiss`, so the dialog
                // stays open for another try.
                if (content == null || content.isEmpty()) {
                    val toast = Toast.makeText(
                        this@PsTxtActivity,
                        "请输入文字！",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    return
                }
                dialog.dismiss()
                // A new sticker takes the current color, the selected font and the seek bar size,
                // using the same 55 + progress * 2 mapping as the release handler.
                StickerHelper.addTextSticker(
                    findViewById<StickerView>(ViewIds.stickerView),
                    content,
                    textColor,
                    mTypefaceAdapter.selectedItem as Typeface,
                    findViewById<SeekBar>(ViewIds.sizeSeekBar).progress * 2 + 55
                )
            }
        })
        inputDialog.show()
    }

    private fun postImageLayout() {
        // Posting waits until the container has been laid out; before that its width and height
        // are zero and the ratio math below would be meaningless.
        findViewById<FrameLayout>(ViewIds.imageContainer).post { layoutImageView() }
    }

    /**
     * Fits the bitmap inside the container while keeping its aspect ratio. Take a 1080x1500
     * container (ratio 0.72). A 4000x3000 bitmap (ratio 1.33) is wider than that, so it gets width
     * 1080 and height 1080 / 1.33 = 810. A 1000x4000 bitmap (ratio 0.25) gets height 1500 and
     * width 0.25 * 1500 = 375.
     */
    private fun layoutImageView() {
        val layoutParams = findViewById<ImageView>(ViewIds.imageView).layoutParams
        val bitmapAspectRatio = BitmapHolder.bitmap.width.toFloat() / BitmapHolder.bitmap.height
        val viewAspectRatio = findViewById<FrameLayout>(ViewIds.imageContainer).width.toFloat() / findViewById<FrameLayout>(ViewIds.imageContainer).height
        if (bitmapAspectRatio > viewAspectRatio) {
            layoutParams.width = findViewById<FrameLayout>(ViewIds.imageContainer).width
            layoutParams.height = (findViewById<FrameLayout>(ViewIds.imageContainer).width / bitmapAspectRatio).toInt()
        } else {
            layoutParams.width = (bitmapAspectRatio * findViewById<FrameLayout>(ViewIds.imageContainer).height).toInt()
            layoutParams.height = findViewById<FrameLayout>(ViewIds.imageContainer).height
        }
        findViewById<ImageView>(ViewIds.imageView).layoutParams = layoutParams
        findViewById<ImageView>(ViewIds.imageView).setImageBitmap(BitmapHolder.bitmap)
        // The sticker view is given exactly the image's size, so the stickers are placed over the
        // shown picture and not over the container's empty margins.
        val layoutParams1 = findViewById<StickerView>(ViewIds.stickerView).layoutParams
        layoutParams1.width = layoutParams.width
        layoutParams1.height = layoutParams.height
        findViewById<StickerView>(ViewIds.stickerView).layoutParams = layoutParams1
    }

    companion object {
        /**
         * A null context is ignored. Otherwise the path is passed under the "Picture" extra that
         * `loadPicture` reads.
         */
        fun start(
            context: Context?,
            picture: String
        ) {
            if (context == null) return
            context.startActivity<PsTxtActivity>("Picture" to picture)
        }
    }
}
