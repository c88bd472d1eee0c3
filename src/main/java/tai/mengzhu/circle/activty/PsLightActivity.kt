/*
 * Shows a light-effect editor over the shared bitmap in BitmapHolder. The user picks an effect
 * from a horizontal list, which puts its drawable into effectsView on top of the picture, and sets
 * its strength with a seek bar. Tapping apply with an effect chosen shows an ad. onAdClosed then
 * captures effectsView, merges it onto BitmapHolder.bitmap, returns RESULT_OK and finishes. With
 * no effect chosen, the screen finishes without changing the bitmap or setting a result.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.camerasm.cskwe.R
import app.photo.ImageUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.view.LightEffectView
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.LightAdapter
import tai.mengzhu.circle.util.BitmapHolder

class PsLightActivity : BaseActivity() {

    private lateinit var mLightAdapter: LightAdapter

    private val topBar: QMUITopBarLayout get() = findViewById(ViewIds.topBar)
    private val imgContainer: FrameLayout get() = findViewById(ViewIds.imgContainer)
    private val img: ImageView get() = findViewById(ViewIds.img)
    private val effectsView: LightEffectView get() = findViewById(ViewIds.effectsView)
    private val lightRecycler: RecyclerView get() = findViewById(ViewIds.lightRecycler)
    private val lightSeekBar: SeekBar get() = findViewById(ViewIds.lightSeekBar)
    private val tvLightPercent: TextView get() = findViewById(ViewIds.tvLightPercent)
    private val bannerView: FrameLayout get() = findViewById(ViewIds.bannerView)

    override fun getLayoutId(): Int = R.layout.activity_ps_light

    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post {
            // Merge the effect layer into the picture being edited
            BitmapHolder.bitmap = ImageUtils.mergeBitmaps(BitmapHolder.bitmap, ImageUtils.captureView(effectsView))
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun init() {
        topBar.setTitle("光效").setTextColor(Color.WHITE)
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("应用", R.id.topbar_right_btn).apply {
            setOnClickListener {
                // A selectedPosition of -1 means no effect was picked, so the screen closes and
                // the caller gets no result; otherwise the merge waits for onAdClosed.
                if (mLightAdapter.selectedPosition == -1) {
                    finish()
                } else {
                    showAd()
                }
            }
            setTextColor(Color.WHITE)
        }

        // Everything below reads BitmapHolder.bitmap, so there is nothing to edit without it.
        if (BitmapHolder.bitmap == null) {
            finish()
            return
        }

        // Posted so the container has been laid out and reports real sizes. The image is fitted
        // inside it: a 2000x1000 bitmap (ratio 2.0) in a 1080x1500 container (ratio 0.72) takes
        // the wider branch and becomes 1080x540.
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
            // effectsView gets the same size as the shown image, so the captured layer lines up
            // with the picture it is merged onto.
            effectsView.layoutParams = effectsView.layoutParams.apply {
                width = layoutParams.width
                height = layoutParams.height
            }
        }

        mLightAdapter = LightAdapter()
        mLightAdapter.setOnItemClickListener { _, _, position ->
            if (mLightAdapter.selectedPosition == position) {
                return@setOnItemClickListener
            }
            val bigIcon = mLightAdapter.getItem(position).bigIcon
            // A bigIcon of 0 is treated as having no drawable, and the error path keeps the
            // previous selection.
            val drawable = if (bigIcon == 0) null else ContextCompat.getDrawable(mContext, bigIcon)
            if (drawable == null) {
                showErrorTip(topBar, "光效资源异常")
            } else {
                mLightAdapter.selectPosition(position)
                effectsView.setImageDrawable(drawable)
            }
        }

        lightRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (lightRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        lightRecycler.adapter = mLightAdapter

        // This equals a seek bar progress of 20 under the formula in onStopTrackingTouch.
        effectsView.setTransparency(215)
        lightSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label follows every move, but the transparency only changes when the thumb
                // is released.
                tvLightPercent.text = "${lightSeekBar.progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Each progress step lowers the value by 2: progress 0 gives 255, 50 gives 155 and
                // 100 gives 55.
                effectsView.setTransparency(255 - lightSeekBar.progress * 2)
            }
        })

        showBannerAd(bannerView)
    }

}
