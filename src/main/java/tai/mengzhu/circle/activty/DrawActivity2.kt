/*
 * Hosts a doodle editor: it loads a picture from a path passed in the launch intent, or decodes a
 * bundled default bitmap when the path is empty, and puts it in a DoodleView inside flContainer.
 * The brush and eraser buttons, the size seek bar and the color list change the current
 * DoodleView's pen, size and color. Saving takes a chain of calls: the save button asks for
 * storage permission, a grant calls showAd, onAdClosed then calls DoodleView.save, and onSaved
 * writes a JPEG on a worker thread and closes the activity. Every view lookup goes through
 * findCachedView, which stores each view it finds by id.
 */
package tai.mengzhu.circle.activty

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.gzuliyujiang.colorpicker.ColorPicker
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import app.photo.ImageUtils
import app.photo.model.PickerParameter
import app.photo.result.PickResult
import app.photo.result.contract.PickImageContract
import app.photo.util.MediaStoreUtils
import app.photo.util.permission.PermissionHelper
import org.jetbrains.anko.startActivity
import tai.mengzhu.circle.App
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.ColorAdapter
import kotlin.concurrent.thread

class DrawActivity2 : BaseActivity() {

    companion object {
        /**
         * Puts the picture path and type into the "paramsPath" and "type" extras that init reads;
         * a null context starts nothing.
         */
        fun start(context: Context?, picture: String, type: Int) {
            context?.let {
                it.startActivity<DrawActivity2>("paramsPath" to picture, "type" to type)
            }
        }
    }

    /**
     * Null until showDoodle runs, and replaced each time an image loads, so the handlers use ?.
     * and act on whichever view is current.
     */
    private var doodleView: DoodleView? = null
    private var doodleHelper: DoodleOnTouchGestureListener? = null
    /**
     * Registered in init; as a lateinit property it throws if launched before then.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<PickerParameter>

    private var paramsPath = ""
    /**
     * Brush and eraser keep separate sizes. The seek bar shows size minus 10, so progress 15 gives
     * size 25.
     */
    private var brushSize = 10f
    private var eraserSize = 10f
    /**
     * Kept outside the view so that each new DoodleView gets the chosen color in onReady.
     */
    private var penColor: Int = android.graphics.Color.BLACK

    /**
     * Both branches end in showDoodle: an empty path decodes the default resource at once, while
     * any other path loads through Glide in the background behind a loading indicator.
     */
    private fun loadImage() {
        if (paramsPath.isEmpty()) {
            val bitmap = BitmapFactory.decodeResource(resources, com.camerasm.cskwe.R.mipmap.ic_draw_default)
            showDoodle(bitmap)
        } else {
            showLoading("")
            Glide.with(this).asBitmap().load(paramsPath).into(object : CustomTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    showErrorTip(findCachedView(com.camerasm.cskwe.R.id.topBar) as QMUITopBarLayout, "图片错误")
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    hideLoading()
                    showDoodle(resource)
                }
            })
        }
    }

    /**
     * Only the granted case is handled here, and it shows an ad; the doodle is saved later, in
     * onAdClosed.
     */
    private fun requestSavePermission() {
        PermissionHelper.request(this.activity, "需要存储权限，用于保存涂鸦图片", object : PermissionHelper.Callback {
            override fun onGranted() {
                showAd()
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * A null or recycled bitmap only shows an error tip. Otherwise the JPEG write and media
     * registration run on a worker thread, and the UI work goes back through runOnUiThread before
     * the activity finishes.
     */
    private fun saveBitmap(b: Bitmap?) {
        if (b != null && !b.isRecycled) {
            showLoading("")
            thread {
                val path = ImageUtils.saveJpg(mContext, b, App.getInstance().getSavePath())
                MediaStoreUtils.addToMedia(mContext, path)
                runOnUiThread {
                    hideLoading()
                    showTip("保存成功，可在相册中查看")
                    finish()
                }
            }
        } else showErrorTip(findCachedView(com.camerasm.cskwe.R.id.topBar) as QMUITopBarLayout, "涂鸦异常，请重新进入当前页面")
    }

    /**
     * Clearing flContainer before adding the new view leaves only one DoodleView on screen when
     * another image is picked.
     */
    private fun showDoodle(bitmap: Bitmap) {
        doodleView = DoodleView(mContext, bitmap, object : IDoodleListener {
            override fun onSaved(doodle: IDoodle?, bitmap: Bitmap?, callback: Runnable?) {
                saveBitmap(bitmap)
            }

            override fun onReady(doodle: IDoodle?) {
                // Tool settings wait for onReady and always reset to the brush pen, hand-write
                // shape, current color and brush size.
                doodleView?.setEditMode(false)
                doodleView?.setPen(DoodlePen.BRUSH)
                doodleView?.shape = DoodleShape.HAND_WRITE
                doodleView?.setColor(DoodleColor(penColor))
                doodleView?.setSize(brushSize)

                runOnUiThread {
                    // The gesture listener and touch detector are built inside runOnUiThread.
                    doodleHelper = DoodleOnTouchGestureListener(doodleView, null)
                    doodleView?.setDefaultTouchDetector(DoodleTouchDetector(mContext, doodleHelper))
                }
            }
        })
        (findCachedView(com.camerasm.cskwe.R.id.flContainer) as FrameLayout).removeAllViews()
        (findCachedView(com.camerasm.cskwe.R.id.flContainer) as FrameLayout).addView(doodleView)
    }

    private fun setupTools() {
        (findCachedView(com.camerasm.cskwe.R.id.ibBrush) as QMUIAlphaImageButton).isSelected = true
        (findCachedView(com.camerasm.cskwe.R.id.ibBrush) as QMUIAlphaImageButton).setOnClickListener {
            // Clicking a button that is already selected does nothing. Switching moves the seek
            // bar to the stored size minus 10, so a brush size of 25 gives progress 15.
            if (!(findCachedView(com.camerasm.cskwe.R.id.ibBrush) as QMUIAlphaImageButton).isSelected) {

                (findCachedView(com.camerasm.cskwe.R.id.ibBrush) as QMUIAlphaImageButton).isSelected = true
                (findCachedView(com.camerasm.cskwe.R.id.ibEraser) as QMUIAlphaImageButton).isSelected = false
                (findCachedView(com.camerasm.cskwe.R.id.sbSize) as SeekBar).progress = (brushSize - 10).toInt()
                doodleView?.setSize(brushSize)
                doodleView?.setPen(DoodlePen.BRUSH)
            }
        }

        (findCachedView(com.camerasm.cskwe.R.id.ibEraser) as QMUIAlphaImageButton).setOnClickListener {
            if (!(findCachedView(com.camerasm.cskwe.R.id.ibEraser) as QMUIAlphaImageButton).isSelected) {
                (findCachedView(com.camerasm.cskwe.R.id.ibBrush) as QMUIAlphaImageButton).isSelected = false
                (findCachedView(com.camerasm.cskwe.R.id.ibEraser) as QMUIAlphaImageButton).isSelected = true
                (findCachedView(com.camerasm.cskwe.R.id.sbSize) as SeekBar).progress = (eraserSize - 10).toInt()
                doodleView?.setSize(eraserSize)
                doodleView?.setPen(DoodlePen.ERASER)
            }
        }

        // Turning off change animations stops items from flashing when the selection moves.
        val colorAdapter = ColorAdapter()
        (findCachedView(com.camerasm.cskwe.R.id.rvColor) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        ((findCachedView(com.camerasm.cskwe.R.id.rvColor) as RecyclerView).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        (findCachedView(com.camerasm.cskwe.R.id.rvColor) as RecyclerView).adapter = colorAdapter

        // The position decides the action: the last item opens a picker, and every other item is a
        // preset color.
        colorAdapter.setOnItemClickListener { _, _, position ->
            // The last item opens a picker for a custom color
            if (position == colorAdapter.itemCount - 1) {
                ColorPicker(activity).apply {
                    setInitColor(penColor)
                    setOnColorPickListener { color ->
                        penColor = color
                        doodleView?.setColor(DoodleColor(penColor))
                        // A picked custom color also moves the list's selection to the last item.
                        colorAdapter.selectPosition(position)
                    }
                }.show()
            } else {
                // The color changes only when selectPosition returns true.
                if (colorAdapter.selectPosition(position)) {
                    // The adapter's item at this position is cast to an Int color.
                    penColor = colorAdapter.getItem(position) as Int
                    doodleView?.setColor(DoodleColor(penColor))
                }
            }
        }

        (findCachedView(com.camerasm.cskwe.R.id.ibPicture) as QMUIAlphaImageButton).setOnClickListener {
            // The picker asks only for images, and its result goes to onPickResult.
            PermissionHelper.request(activity, "添加本地图片", object : PermissionHelper.Callback {
                override fun onGranted() {
                    pickerMedia.launch(PickerParameter().apply { imageOnly() })
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE")
        }

        (findCachedView(com.camerasm.cskwe.R.id.sbSize) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Sizes change only when the user releases the thumb, not while dragging. The selected
            // button decides whether the brush or the eraser size is updated.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if ((findCachedView(com.camerasm.cskwe.R.id.ibBrush) as QMUIAlphaImageButton).isSelected) {
                    brushSize = 10 + (findCachedView(com.camerasm.cskwe.R.id.sbSize) as SeekBar).progress.toFloat()
                    doodleView?.setSize(brushSize)
                } else {
                    eraserSize = 10 + (findCachedView(com.camerasm.cskwe.R.id.sbSize) as SeekBar).progress.toFloat()
                    doodleView?.setSize(eraserSize)
                }
            }
        })
    }

    override fun getLayoutId(): Int = com.camerasm.cskwe.R.layout.activity_draw2

    override fun refreshContent() {
        super.refreshContent()
        // With either storage permission already granted, this takes the same showAd step that a
        // granted save request takes.
        if (PermissionHelper.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE) ||
                PermissionHelper.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) showAd()
    }

    /**
     * Posting to the top bar runs the save later on the main thread, not inside the ad-closed
     * callback.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        (findCachedView(com.camerasm.cskwe.R.id.topBar) as QMUITopBarLayout).post { saveDoodle() }
    }

    /**
     * The result arrives through onSaved in the listener from showDoodle, not as a return value.
     */
    private fun saveDoodle() = doodleView?.save()

    private fun onBackClick(view: View) = finish()
    private fun onSaveClick(view: View) = requestSavePermission()

    /**
     * A failed pick changes nothing; a successful one replaces the path and reloads, which builds
     * a new DoodleView.
     */
    private fun onPickResult(result: PickResult) {
        if (result.isSuccess()) {
            paramsPath = result.getPath()
            loadImage()
        }
    }

    override fun init() {
        // A missing extra gives 2; only type 1 chooses the first title.
        val type = intent.getIntExtra("type", 2)
        (findCachedView(com.camerasm.cskwe.R.id.topBar) as QMUITopBarLayout).setTitle(if (type == 1) "画图" else "照片涂鸦")
        (findCachedView(com.camerasm.cskwe.R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener(this::onBackClick)
        (findCachedView(com.camerasm.cskwe.R.id.topBar) as QMUITopBarLayout).addRightTextButton("保存", com.camerasm.cskwe.R.id.topbar_right_btn).setOnClickListener(this::onSaveClick)

        paramsPath = intent.getStringExtra("paramsPath") ?: ""
        pickerMedia = registerForActivityResult(PickImageContract(), this::onPickResult)

        // Tools are wired before any image loads; until a DoodleView exists, their doodleView?.
        // calls do nothing.
        setupTools()
        loadImage()
        showBannerAd(findCachedView(com.camerasm.cskwe.R.id.toolbar) as FrameLayout)
    }

    /**
     * Holds views by id; only non-null lookups are stored.
     */
    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Returns the cached view if there is one. Otherwise it calls findViewById, caches a hit and
     * returns null for an id that is not found, so a missing view is searched again on each call.
     */
    fun findCachedView(x: Int): View? {
        var view = viewCache[x]
        if (view == null) {
            view = findViewById<View>(x)
            if (view != null) {
                viewCache[x] = view
            } else {
                return null
            }
        }
        return view
    }
}
