package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.camerasm.cskwe.R
import app.photo.ImageUtils
import kotlinx.android.synthetic.main.activity_ps_light.*
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.LightAdapter
import tai.mengzhu.circle.util.BitmapHolder

class PsLightActivity : BaseActivity() {

    private lateinit var mLightAdapter: LightAdapter

    override fun getLayoutId(): Int = R.layout.activity_ps_light

    /**
     * Posted to topBar so the merge runs on the UI thread after pending layout work. Apply only
     * gets here through the video ad. The result is always RESULT_OK.
     */
    override fun onPostCreate() {
        super.onPostCreate()
        topBar.post {
            // Merge the effect layer into the picture being edited
            BitmapHolder.image = ImageUtils.mergeBitmaps(BitmapHolder.image, ImageUtils.captureView(effectsView))
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun init() {
        topBar.y("光效").setTextColor(Color.WHITE)
        topBar.s(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }
        topBar.v("应用", R.id.topbar_right_btn).apply {
            setOnClickListener {
                // -1 means no effect was chosen, so the screen closes with no result and the image
                // is left as it was.
                if (mLightAdapter.selectedPosition == -1) {
                    finish()
                } else {
                    showVideoAd()
                }
            }
            setTextColor(Color.WHITE)
        }

        // Everything below reads BitmapHolder.image, so there is nothing to edit without it.
        if (BitmapHolder.image == null) {
            finish()
            return
        }

        // Posted so imgContainer has been measured. Before layout its width and height are 0.
        imgContainer.post {
            val layoutParams = img.layoutParams
            val ratio = BitmapHolder.image.width / BitmapHolder.image.height.toFloat()
            // Fit the image inside the container. For a 1200x800 image (ratio 1.5) in a 1000x1000
            // box, width becomes 1000 and height 666.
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
            // The effect layer gets the same box as the picture, so it lines up when the two are
            // merged.
            effectsView.layoutParams = effectsView.layoutParams.apply {
                width = layoutParams.width
                height = layoutParams.height
            }
        }

        mLightAdapter = LightAdapter()
        mLightAdapter.C0 { _, _, position ->
            if (mLightAdapter.selectedPosition == position) {
                return@C0
            }
            val bigIcon = mLightAdapter.getItem(position).bigIcon
            // A bigIcon of 0 is treated as a missing resource.
            val drawable = if (bigIcon == 0) null else ContextCompat.getDrawable(mContext, bigIcon)
            if (drawable == null) {
                showErrorToast(topBar, "光效资源异常")
            } else {
                // The selection only changes once a drawable is loaded, so Apply never sees a
                // selected item with no effect shown.
                mLightAdapter.selectPosition(position)
                effectsView.setImageDrawable(drawable)
            }
        }

        lightRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (lightRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        lightRecycler.adapter = mLightAdapter

        effectsView.u(215)
        lightSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvLightPercent.text = "${lightSeekBar.progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress 20 gives 215, the starting value set above. Progress 0 gives 255. The
                // label updates live, but effectsView only changes here.
                effectsView.u(255 - lightSeekBar.progress * 2)
            }
        })

        showBanner(bannerView)
    }

}
