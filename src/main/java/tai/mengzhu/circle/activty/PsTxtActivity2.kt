/*
 * Lets the user put text stickers over the bitmap held in BitmapHolder and then save the result.
 * init() checks that the bitmap exists, sizes the image and sticker layers to it, and wires up the
 * typeface, color and size controls. Each control restyles the StickerView's current TextSticker
 * and redraws it. Typefaces are loaded on a background thread and handed to the adapter on the UI
 * thread. The apply button either closes the screen or shows an ad, and onAdClosed() merges the
 * rendered stickers into BitmapHolder.bitmap before returning RESULT_OK.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.camerasm.cskwe.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.TextInputDialog
import com.zero.magicshow.stickers.TextSticker

import app.photo.ImageUtils

import kotlin.concurrent.thread

import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.TypefaceAdapter
import tai.mengzhu.circle.util.BitmapHolder
import tai.mengzhu.circle.view.ColorPickerView

class PsTxtActivity2 : BaseActivity() {
    private lateinit var mTypefaceAdapter: TypefaceAdapter
    /**
     * Starts as cyan. Both color pickers write it, and showTextDialog() uses it for each new
     * sticker, so later stickers keep the last color picked.
     */
    private var textColor = Color.rgb(0, 255, 255)
    /**
     * Runs inside post() so the container has been measured and its width and height are no longer
     * zero. It fits the bitmap inside the container and keeps its aspect ratio. For example, a
     * 2000x1000 bitmap (ratio 2.0) in a 1080x1200 container (ratio 0.9) takes the first branch and
     * becomes 1080x540. A taller bitmap fills the container's height instead. The StickerView then
     * gets the same size as the image, so stickers cover only the shown picture.
     */
    private fun postAdjustLayout() {// 调整布局大小
        findViewById<FrameLayout>(ViewIds.imageContainer).post {
            val tempLayoutParams = findViewById<ImageView>(ViewIds.imageView).layoutParams
            val bitmapProportions = BitmapHolder.bitmap.width * 1f / (BitmapHolder.bitmap.height)
            val layoutProportion =
                findViewById<FrameLayout>(ViewIds.imageContainer).width * 1f / (findViewById<FrameLayout>(ViewIds.imageContainer).height)
            if (bitmapProportions > layoutProportion) {
                tempLayoutParams.width = findViewById<FrameLayout>(ViewIds.imageContainer).width
                tempLayoutParams.height =
                    (findViewById<FrameLayout>(ViewIds.imageContainer).width / bitmapProportions).toInt()
            } else {
                tempLayoutParams.width =
                    (bitmapProportions * findViewById<FrameLayout>(ViewIds.imageContainer).height).toInt()
                tempLayoutParams.height = findViewById<FrameLayout>(ViewIds.imageContainer).height
            }
            findViewById<ImageView>(ViewIds.imageView).layoutParams = tempLayoutParams
            findViewById<ImageView>(ViewIds.imageView).setImageBitmap(BitmapHolder.bitmap)
            val layoutParams = findViewById<StickerView>(ViewIds.stickerView).layoutParams
            layoutParams.width = tempLayoutParams.width
            layoutParams.height = tempLayoutParams.height
            findViewById<StickerView>(ViewIds.stickerView).layoutParams = layoutParams
        }
    }

    private fun setupViews() {
        mTypefaceAdapter = TypefaceAdapter()//字体
        // The current sticker is restyled only when selectPosition() returns true. resizeText()
        // runs after the typeface change so the sticker is measured again with the new font.
        mTypefaceAdapter.setOnItemClickListener { _, _, position ->
            if (mTypefaceAdapter.selectPosition(position)) {
                val sticker = findViewById<StickerView>(ViewIds.stickerView).getCurrentSticker()
                if (sticker is TextSticker) {
                    (sticker as TextSticker)!!.setTypeface(mTypefaceAdapter.getItem(position) as Typeface)
                    sticker.resizeText()
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }
        }

        findViewById<RecyclerView>(ViewIds.typefaceRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@PsTxtActivity2, LinearLayoutManager.HORIZONTAL, false)
            val defaultItemAnimator = getItemAnimator()
            (defaultItemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mTypefaceAdapter
        }
        findViewById<ColorPickerView>(ViewIds.colorPicker).setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // A new hue rebuilds the shade picker as a black-to-hue-to-white gradient.
                // textColor then takes the shade picker's color, not the raw hue, so the shade
                // setting is applied on top of the new hue.
                findViewById<ColorPickerView>(ViewIds.shadePicker).setColors(Color.BLACK, color, Color.WHITE)
                textColor = findViewById<ColorPickerView>(ViewIds.shadePicker).color
                val sticker = findViewById<StickerView>(ViewIds.stickerView).getCurrentSticker()
                if (sticker is TextSticker) {
                    (sticker as TextSticker)!!.setTextColor(textColor)
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {}
            override fun onStopTrackingTouch(picker: ColorPickerView?) {}
        })
        // Builds the first gradient from the starting textColor, so the shade picker has colors
        // before the user touches the hue picker.
        findViewById<ColorPickerView>(ViewIds.shadePicker).setColors(
            Color.BLACK,
            textColor,
            Color.WHITE
        )
        findViewById<ColorPickerView>(ViewIds.shadePicker).setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // The shade picker's color is used as it is and becomes the color for the current
                // and future stickers.
                textColor = color
                val sticker = findViewById<StickerView>(ViewIds.stickerView).getCurrentSticker()
                if (sticker is TextSticker) {
                    (sticker as TextSticker)!!.setTextColor(textColor)
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {}
            override fun onStopTrackingTouch(picker: ColorPickerView?) {}
        })
        findViewById<SeekBar>(ViewIds.textSizeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the label changes while dragging. The sticker is resized once, in
                // onStopTrackingTouch().
                findViewById<TextView>(ViewIds.textSizeText).setText("${progress}%")

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val sticker = findViewById<StickerView>(ViewIds.stickerView).getCurrentSticker()
                if (sticker is TextSticker) {
                    // Progress maps to text size as progress * 2 + 55, so 0 gives 55 and 10 gives
                    // 75.
                    sticker.setTextSize(findViewById<SeekBar>(ViewIds.textSizeSeekBar).getProgress() * 2 + 55)
                    findViewById<StickerView>(ViewIds.stickerView).invalidate()
                }
            }
        })
        findViewById<StickerView>(ViewIds.stickerView).setOnCheckStickerListener {
            if (it is TextSticker) {
                mTypefaceAdapter.selectItem(it.getTypeface())
                // This reverses the size formula with integer division. A size of 75 gives 10, and
                // 76 also gives 10. setProgress() updates the label through onProgressChanged but
                // does not call onStopTrackingTouch(), so the size is not applied again.
                findViewById<SeekBar>(ViewIds.textSizeSeekBar).setProgress((it.getTextSize() - 55) / 2)
            }
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.inputButton).setOnClickListener {//输入框
            showTextDialog()
        }
        // Each tab shows one group of controls and hides the others. Any other checked id leaves
        // visibility as it is.
        findViewById<RadioGroup>(ViewIds.tabRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_txt1 -> {
                    findViewById<RecyclerView>(ViewIds.typefaceRecyclerView).setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(ViewIds.colorLayout).setVisibility(View.GONE)
                    findViewById<SeekBar>(ViewIds.textSizeSeekBar).setVisibility(View.GONE)
                    findViewById<TextView>(ViewIds.textSizeText).setVisibility(View.GONE)
                }
                R.id.rb_txt2 -> {
                    findViewById<RecyclerView>(ViewIds.typefaceRecyclerView).setVisibility(View.GONE)
                    findViewById<LinearLayout>(ViewIds.colorLayout).setVisibility(View.VISIBLE)
                    findViewById<SeekBar>(ViewIds.textSizeSeekBar).setVisibility(View.GONE)
                    findViewById<TextView>(ViewIds.textSizeText).setVisibility(View.GONE)
                }
                R.id.rb_txt3 -> {
                    findViewById<RecyclerView>(ViewIds.typefaceRecyclerView).setVisibility(View.GONE)
                    findViewById<LinearLayout>(ViewIds.colorLayout).setVisibility(View.GONE)
                    findViewById<TextView>(ViewIds.textSizeText).setVisibility(View.VISIBLE)
                    findViewById<SeekBar>(ViewIds.textSizeSeekBar).setVisibility(View.VISIBLE)
                }
            }
        }
        loadTypefaces()
    }

    private fun loadTypefaces() {// 载入字体类型
        showLoading("")
        // Reading assets and building fonts happens off the UI thread. Typeface.DEFAULT is added
        // first, so the adapter's first item is always the system font. If the folder list is
        // null, it is the only item.
        thread {
            val typefaceList = ArrayList<Typeface>()
            typefaceList.add(Typeface.DEFAULT)
            val names = assets.list("typeface")
            if (names != null) {
                for (name in names) {
                    typefaceList.add(Typeface.createFromAsset(assets, "typeface/$name"))
                }
            }
            // hideLoading() matches the showLoading() above. The adapter is only changed on the UI
            // thread.
            runOnUiThread {
                hideLoading()
                mTypefaceAdapter.setList(typefaceList)
            }
        }
    }

    private fun showTextDialog() {
        val dialog = TextInputDialog(this@PsTxtActivity2)
        dialog.setOnConfirmListener(object : TextInputDialog.OnConfirmListener {
            override fun onConfirm(textDialog: TextInputDialog) {
                val text = textDialog.getInputText()
                // Null or empty input shows a toast and keeps the dialog open.
                if (text.isNullOrEmpty()) {
                    Toast.makeText(this@PsTxtActivity2, "请输入文字！", Toast.LENGTH_SHORT).show()
                } else {
                    textDialog.dismiss()
                    // The new sticker uses the current textColor, the adapter's selected typeface
                    // and the same progress-to-size formula as the seek bar, so it matches the
                    // controls that are shown.
                    StickerHelper.addTextSticker(
                        findViewById<StickerView>(ViewIds.stickerView),
                        text,
                        textColor,
                        mTypefaceAdapter.getSelectedItem() as Typeface,
                        findViewById<SeekBar>(ViewIds.textSizeSeekBar).getProgress() * 2 + 55
                    )
                }
            }
        })
        dialog.show()
    }

    /**
     * BaseActivity inflates this layout, so every ViewIds lookup below refers to views in it.
     */
    override fun getLayoutId() = R.layout.activity_ps_txt

    override fun init() {//开始初始化
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("文字").setTextColor(Color.WHITE)
        findViewById<QMUITopBarLayout>(ViewIds.topBar)
            .addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener {
                finish()
            }
        val topBarRightButton = findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("应用", R.id.topbar_right_btn)
        topBarRightButton.setOnClickListener {
            // When hasNoSticker() is true the screen closes without setting a result, so the shared bitmap is
            // left as it was.
            if (findViewById<StickerView>(ViewIds.stickerView).hasNoSticker()) {
                finish()
            } else {
                showAd()
            }
        }
        topBarRightButton.setTextColor(Color.WHITE)
        // finish() does not stop init() from running. The else branch is what keeps layout and
        // control setup from running without a bitmap. postAdjustLayout() only queues its work, so
        // setupViews() runs before the sizes are applied.
        if (BitmapHolder.bitmap == null){
            finish()
        }else{
            postAdjustLayout()
            setupViews()
            showBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))
        }
    }

    /**
     * This is the only path that sets RESULT_OK. It is reached from the apply button once the ad
     * closes.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        // Locks the sticker view before createBitmap() is read. The shared bitmap is then replaced with the
        // merged result, which the caller reads after RESULT_OK.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            findViewById<StickerView>(ViewIds.stickerView).setLocked(true)
            // The rendered overlay has the StickerView's size on screen, which postAdjustLayout()
            // set to the displayed image's size.
            val temp = findViewById<StickerView>(ViewIds.stickerView).createBitmap()
            BitmapHolder.bitmap = ImageUtils.mergeBitmaps(BitmapHolder.bitmap, temp)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
