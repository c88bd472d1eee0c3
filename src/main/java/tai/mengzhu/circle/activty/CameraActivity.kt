/*
 * Runs a camera screen. It reads intent extras, restores the saved size, countdown, lens and
 * filter choices from a preferences file, and builds the two filter lists. The camera preview is
 * only created once the camera permission is granted. Each setting change is written back to
 * preferences, so the next visit reopens in the same state. A taken shot is saved as a JPEG and
 * handed to PsActivity, a RefreshWorkEvent is posted, and this screen finishes; picking one album
 * image also leads to PsActivity. Most actions, and back, hide the options panel.
 */
package tai.mengzhu.circle.activty

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.camerasm.cskwe.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.zero.magicshow.core.filter.utils.MagicFilterType
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.widget.CountdownView

import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.zero.magicshow.common.utils.Constants

import app.photo.ImageUtils
import app.photo.model.PickerParameter
import app.photo.result.contract.PickImageContract
import app.photo.util.permission.PermissionHelper

import org.greenrobot.eventbus.EventBus

import tai.mengzhu.circle.App
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.CameraFilterAdapter
import tai.mengzhu.circle.adapter.FilterAdapter
import tai.mengzhu.circle.entity.RefreshWorkEvent
import tai.mengzhu.circle.entity.TabModel
import tai.mengzhu.circle.util.SpUtils

@SuppressLint("all")
class CameraActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_camera
    /**
     * Filled lazily by findCachedView, keyed by view id; no shown code removes entries, so the
     * first view found for an id is returned for the life of the activity.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Stays null until the block posted by initCameraView runs, which happens only with camera
     * permission, so every use goes through ?. and does nothing before then.
     */
    private var cameraView: MagicCameraView2? = null
    /**
     * Created in loadSettings; setupFilters and all listeners read or write it, so loadSettings
     * must run before them.
     */
    private lateinit var mSpUtils: SpUtils
    private lateinit var mFilterAdapter: CameraFilterAdapter

    private val spFileName = "sp_camear"
    private val sizeKey = "camera_size"
    private val backCameraKey = "camera_is_back"
    private val filterKey = "camera_filter"
    private val countdownKey = "camera_count_down"

    /**
     * cameraSize holds one of the codes listed in loadSettings (0, 2, 3 or 4); countdown is
     * toggled between 0 and 3 seconds by toggleCountdown.
     */
    private var cameraSize = 0
    private var countdown = 0
    /**
     * Stays NONE unless the intent carries a filterType extra; only the delayed block at the end
     * of setupFilters acts on it.
     */
    private var filterType = MagicFilterType.NONE

    // Finds a view by id and keeps it for later lookups
    @Suppress("UNCHECKED_CAST")
    fun <T: View> findCachedView(id: Int): T
    = viewCache.getOrPut(id) { findViewById(id) } as T

    override fun init() {
        if (intent.hasExtra("filterType"))
            // The cast assumes the extra is a MagicFilterType; any other Serializable under this
            // key throws ClassCastException here.
            filterType = intent.getSerializableExtra("filterType") as MagicFilterType
        showBannerAd(findCachedView(ViewIds.ad_container), findCachedView(ViewIds.ad_container_extra))

        // loadSettings creates mSpUtils, which setupFilters then reads, so these two calls must
        // stay in this order.
        loadSettings()
        setupFilters()

        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_back).setOnClickListener {
            handleBackPress()
        }

        // Without permission an empty view with a grant button is shown instead; camera setup and
        // listener binding are deferred to onGranted.
        if (PermissionHelper.isGranted(this, Manifest.permission.CAMERA)) {
            initCameraView()
            bindListeners()
        } else {
            findCachedView<QMUIEmptyView>(ViewIds.empty_view).show(
                false,
                "未授予相机权限，无法使用拍照功能", "", "去授权"
            ) { view: View? ->
                PermissionHelper.request(activity, "相机权限用于拍照功能",
                    object : PermissionHelper.Callback {
                        // The loading state shown next is replaced at once, because initCameraView
                        // hides the empty view before the preview is built on the next layout
                        // pass.
                        override fun onGranted() {
                            findCachedView<QMUIEmptyView>(ViewIds.empty_view).show(
                                true, "正在加载...", null, null, null
                            )
                            initCameraView()
                            bindListeners()
                        }
                    }, Manifest.permission.CAMERA)
            }
        }

        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is registered here and only launched from the click listener.
        val pickerLauncher = registerForActivityResult(PickImageContract()) { result ->
            if (result.isSuccess())
                // Only the first item is read; the picker is launched with setMaxCount(1).
                PsActivity.COMPANION.start(this, result.getItems()[0].getPath())
                    .also { finish() }
        }
        findCachedView<QMUIAlphaTextView>(ViewIds.tv_album).setOnClickListener {
            setOptionsVisible(false)
            pickerLauncher.launch(PickerParameter().apply { imageOnly(); setMaxCount(1) })
        }
    }

    private fun loadSettings() {
        mSpUtils = SpUtils(this, spFileName)
        // With no stored value the field's initial 0 is kept, which means the layout's own 9:16
        // frame is left as is.
        cameraSize = mSpUtils.getInt(sizeKey, cameraSize)
        // 0: 9:16 (default layout), 2: 3:4, 3: 1:1, 4: 1:2
        when (cameraSize) {
            // For example, a stored 2 gives applySizeRatio(3, 4, ...), so the frame becomes 3:4
            // and the camera ratio 4/3.
            2 -> applySizeRatio(3, 4, R.mipmap.ic_camera_size2)
            3 -> applySizeRatio(1, 1, R.mipmap.ic_camera_size3)
            4 -> applySizeRatio(1, 2, R.mipmap.ic_camera_size4)
            else -> {}
        }
        countdown = mSpUtils.getInt(countdownKey, countdown)
        // Only the value 3 restores the countdown label; countdown itself keeps whatever was
        // stored.
        if (countdown == 3) findCachedView<CountdownView>(ViewIds.countdown_view).setSecond(countdown.toString())
    }

    private fun initCameraView() {
        findCachedView<QMUIEmptyView>(ViewIds.empty_view).hide()
        // Posted so the container has been measured; the preview ratio is height over width, for
        // example 1920 / 1080 ≈ 1.778.
        findCachedView<FrameLayout>(ViewIds.camera_frame).post {
            // Cleared first so a repeated call replaces the preview instead of stacking a second
            // camera view.
            findCachedView<FrameLayout>(ViewIds.camera_container).removeAllViews()
            cameraView = MagicCameraView2(this).apply {
                setZOrderOnTop(false)
                setRatio(findCachedView<FrameLayout>(ViewIds.camera_container).height.toFloat() /
                        findCachedView<FrameLayout>(ViewIds.camera_container).width)
                setIsBackCamera(mSpUtils.getBoolean(backCameraKey, true))
                // Re-applies the stored filter position once the view reports its filters are
                // ready; -1 means no filter was chosen.
                setInitFilterListener {
                    val savedFilter = mSpUtils.getInt(filterKey, -1)
                    if (savedFilter != -1) cameraView?.setFilter(mFilterAdapter.getItem(savedFilter) as MagicFilterType)
                }
                // Flash reset and the final navigation are each posted with runOnUiThread, while
                // the JPEG is written between the two posts in the callback's own thread.
                setTakePhotoListener { bitmap ->
                    runOnUiThread {
                        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected = false
                        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).setImageResource(R.mipmap.ic_camera_flash_off)
                    }
                    val filePath = ImageUtils.saveJpg(this@CameraActivity, bitmap, App.getInstance().getSavePath())
                    runOnUiThread {
                        // Re-enables the shoot button that takePhoto disabled, allowing the next
                        // shot.
                        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_shoot).isClickable = true
                        // Puts the countdown label back after the countdown has run.
                        if (countdown > 0) findCachedView<CountdownView>(ViewIds.countdown_view).setSecond(countdown.toString())
                        PsActivity.COMPANION.start(this@CameraActivity, filePath)
                        EventBus.getDefault().post(RefreshWorkEvent())
                        finish()
                    }
                }
            }
            findCachedView<FrameLayout>(ViewIds.camera_container).addView(cameraView)
        }
    }

    private fun setupFilters() {
        // A type of 10 selects the generic shoot icon; any other value is used as an index into
        // TabModel.getData() for the button image.
        val selectedType = intent.getIntExtra("type", 0)
        val typeAdapter = FilterAdapter(Constants.FILTER_TYPES.asList()).apply {
            if (selectedType == 10) findCachedView<QMUIAlphaImageButton>(ViewIds.btn_shoot).setImageResource(R.mipmap.ic_camera_shoot)
            else findCachedView<QMUIAlphaImageButton>(ViewIds.btn_shoot).setImageResource(TabModel.getData()[selectedType].img)
        }

        // A pos extra overrides the stored filter and is saved; without one the stored value, or
        // -1 for none, is used.
        var selectedFilter = intent.getIntExtra("pos", -1)
        if (selectedFilter != -1) {
            mSpUtils.putInt(filterKey, selectedFilter)
        } else {
            selectedFilter = mSpUtils.getInt(filterKey, -1)
        }

        mFilterAdapter = CameraFilterAdapter(selectedFilter).apply {
            cameraView?.setFilter(getItem(selectedFilter))
            setOnItemClickListener { _, _, pos ->
                if (mFilterAdapter.selectPosition(pos)) {
                    cameraView?.setFilter(mFilterAdapter.getItem(pos) as MagicFilterType)
                    mSpUtils.putInt(filterKey, pos)
                    findCachedView<QMUIRadiusImageView2>(ViewIds.iv_no_filter_selected).visibility = View.GONE
                }
            }
        }

        findCachedView<RecyclerView>(ViewIds.rv_filter).apply {
            layoutManager = LinearLayoutManager(this@CameraActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mFilterAdapter
            // Scrolled once the list has its layout manager and adapter, so the selection shows.
            if (selectedFilter != -1) scrollToPosition(selectedFilter)
        }

        // The no-filter marker is shown only while no filter position is selected.
        if (selectedFilter != -1) findCachedView<QMUIRadiusImageView2>(ViewIds.iv_no_filter_selected).visibility = View.GONE

        // Choosing no filter resets all four places the choice lives: the marker, the adapter
        // selection (-1), the camera filter (NONE) and the stored key (-1).
        findCachedView<QMUIRadiusImageView2>(ViewIds.iv_no_filter).setOnClickListener {
            findCachedView<QMUIRadiusImageView2>(ViewIds.iv_no_filter_selected).visibility = View.VISIBLE
            mFilterAdapter.selectPosition(-1)
            cameraView?.setFilter(MagicFilterType.NONE)
            mSpUtils.putInt(filterKey, -1)
        }

        findCachedView<RecyclerView>(ViewIds.rv_filter_type).apply {
            layoutManager = LinearLayoutManager(this@CameraActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = typeAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // Picking a filter type changes the camera filter and scrolls to it, but unlike the
            // filter list it stores nothing.
            typeAdapter.setOnItemClickListener { _, _, pos ->
                typeAdapter.selectPosition(pos)
                cameraView?.setFilter(typeAdapter.getItem(pos))
                findCachedView<RecyclerView>(ViewIds.rv_filter_type).scrollToPosition(pos)
            }
        }

        // Runs 300 ms after setup and only for a filterType extra: slides the filter group in,
        // then selects and applies that type if the adapter accepts its position.
        findCachedView<QMUIAlphaTextView>(ViewIds.tv_album).postDelayed({
            if (filterType != MagicFilterType.NONE) {
                val filterGroup = findCachedView<LinearLayout>(ViewIds.ll_filter)
                slideInView(filterGroup)
                val index = typeAdapter.getItemPosition(filterType)
                if (typeAdapter.selectPosition(index)) {
                    cameraView?.setFilter(filterType)
                    findCachedView<RecyclerView>(ViewIds.rv_filter_type).scrollToPosition(index)
                }
            }
        }, 300)
    }

    private fun bindListeners() {
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_size).setOnClickListener { showSizeMenu() }
        findCachedView<QMUIAlphaTextView>(ViewIds.tv_countdown).setOnClickListener { toggleCountdown() }
        // When the countdown ends it makes the same engine call that takePhoto makes directly when
        // countdown is 0.
        findCachedView<CountdownView>(ViewIds.countdown_view).setListener { cameraView?.cameraEngine2?.u() }
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).setOnClickListener { toggleFlash() }
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_switch).setOnClickListener { toggleCamera() }
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_shoot).setOnClickListener { takePhoto() }
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_more).setOnClickListener {
            // Toggles the options panel: it is shown only if it is not currently visible.
            setOptionsVisible(findCachedView<ConstraintLayout>(ViewIds.cl_options).visibility != View.VISIBLE)
        }
    }

    private fun takePhoto() {
        setOptionsVisible(false)
        // Disabled so repeated taps cannot start another shot; the take-photo listener re-enables
        // it.
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_shoot).isClickable = false
        if (countdown > 0) findCachedView<CountdownView>(ViewIds.countdown_view).p(countdown)
        else cameraView?.cameraEngine2?.u()
    }

    private fun showSizeMenu() {
        setOptionsVisible(false)
        // A white quick-action popup with 60 × 70 dp items, anchored to the size button and
        // offering four sizes.
        QMUIPopups.quickAction(mContext, QMUIDisplayHelper.dp2px(mContext, 60), QMUIDisplayHelper.dp2px(mContext, 70)).apply {
            borderColor(Color.WHITE)
            bgColor(Color.WHITE)
            radius(QMUIDisplayHelper.dp2px(mContext, 5))
            skinManager(QMUISkinManager.defaultInstance(mContext))
            shadow(false)
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size1)
                onClick b@{ quickAction, _, _ ->
                    quickAction.dismiss()
                    // Each action returns early if its size is already active, so nothing is
                    // stored or re-laid out.
                    if (cameraSize == 0) return@b
                    cameraSize = 0
                    mSpUtils.putInt(sizeKey, 0)
                    applyRatio16x9()
                }
            })
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size2)
                onClick b@{ quickAction, _, _ ->
                    quickAction.dismiss()
                    if (cameraSize == 2) return@b
                    cameraSize = 2
                    mSpUtils.putInt(sizeKey, 2)
                    applySizeRatio(3, 4, R.mipmap.ic_camera_size2)
                }
            })
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size3)
                onClick b@{ quickAction, _, _ ->
                    quickAction.dismiss()
                    if (cameraSize == 3) return@b
                    cameraSize = 3
                    mSpUtils.putInt(sizeKey, 3)
                    applySizeRatio(1, 1, R.mipmap.ic_camera_size3)
                }
            })
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size4)
                onClick b@{ quickAction, _, _ ->
                    quickAction.dismiss()
                    if (cameraSize == 4) return@b
                    cameraSize = 4
                    mSpUtils.putInt(sizeKey, 4)
                    applySizeRatio(1, 2, R.mipmap.ic_camera_size4)
                }
            })
            show(findCachedView<QMUIAlphaImageButton>(ViewIds.btn_size))
        }
    }

    private fun toggleCountdown() {
        setOptionsVisible(false)
        // Alternates between 0 and 3; the label shows "3" or is cleared, and the new value is
        // stored.
        if (countdown == 0) {
            countdown = 3
            findCachedView<CountdownView>(ViewIds.countdown_view).setSecond("3")
        } else {
            countdown = 0
            findCachedView<CountdownView>(ViewIds.countdown_view).setSecond("")
        }
        mSpUtils.putInt(countdownKey, countdown)
    }

    private fun toggleFlash() {
        setOptionsVisible(false)
        // The selected state is set to what the engine returns for the requested state, or false
        // when there is no camera view, and the icon below follows that state.
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected =
            cameraView?.cameraEngine2?.t(!findCachedView<QMUIAlphaImageButton>(
                ViewIds.btn_flash
            ).isSelected) ?: false
        if (findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected) findCachedView<QMUIAlphaImageButton>(
            ViewIds.btn_flash
        ).setImageResource(R.mipmap.ic_camera_flash_on)
        else findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).setImageResource(R.mipmap.ic_camera_flash_off)
    }

    private fun toggleCamera() {
        // If flash is on, performClick runs toggleFlash, which turns flash off and also hides the
        // options; otherwise the options are hidden directly, so either path closes the panel.
        if (findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected()) {
            findCachedView<QMUIAlphaImageButton>(ViewIds.btn_flash).performClick()
        } else {
            setOptionsVisible(false)
        }
        // The result of p() (false when there is no camera view) is negated and stored under
        // backCameraKey, which initCameraView reads when it next builds the preview.
        val v = cameraView?.p() ?: false
        mSpUtils.putBoolean(backCameraKey, !v)
    }

    private fun applySizeRatio(wPart: Int, hPart: Int, iconRes: Int) {
        // The camera gets height over width while the frame gets width:height; for 3, 4 that is 4
        // / 3 ≈ 1.333 and "3:4".
        cameraView?.setRatio(hPart.toFloat() / wPart)
        val flp = findCachedView<FrameLayout>(ViewIds.camera_frame).layoutParams as ConstraintLayout.LayoutParams
        // 0 is ConstraintLayout's parent id and height 0 is match-constraint, so the frame is
        // pinned to top and bottom and sized by its ratio, which centres it vertically.
        flp.topToTop = 0
        flp.bottomToBottom = 0
        flp.dimensionRatio = "$wPart:$hPart"
        flp.height = 0
        findCachedView<FrameLayout>(ViewIds.camera_frame).layoutParams = flp
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_size).setImageResource(iconRes)
    }

    private fun applyRatio16x9() {
        // Restores the default: the camera ratio is 16 / 9 ≈ 1.778 and the frame ratio is "9:16".
        cameraView?.setRatio(16f / 9f)
        val flp = findCachedView<FrameLayout>(ViewIds.camera_frame).layoutParams as ConstraintLayout.LayoutParams
        flp.topToTop = 0
        // -1 is ConstraintLayout's unset value, so the frame is anchored to the top only instead
        // of being centred.
        flp.bottomToBottom = -1
        flp.dimensionRatio = "9:16"
        flp.height = 0
        findCachedView<FrameLayout>(ViewIds.camera_frame).layoutParams = flp
        findCachedView<QMUIAlphaImageButton>(ViewIds.btn_size).setImageResource(R.mipmap.ic_camera_size1)
    }

    private fun setOptionsVisible(visible: Boolean) {
        findCachedView<ConstraintLayout>(ViewIds.cl_options).visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun slideInView(view: View) {
        // Slides the view in from the left over 200 ms.
        QMUIViewHelper.slideIn(
            view,
            200,
            null,
            true,
            QMUIDirection.LEFT_TO_RIGHT
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun handleBackPress() {
        // Back first closes an open options panel; only a second press reaches the base handling.
        if (findCachedView<ConstraintLayout>(ViewIds.cl_options).visibility == View.VISIBLE)
            setOptionsVisible(false)
        else super.handleBackPress()
    }
}
