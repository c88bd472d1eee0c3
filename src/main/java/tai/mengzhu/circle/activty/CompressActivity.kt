/*
 * Lets the user pick up to 100 images and pick one of three compression modes, then writes a
 * recompressed copy of each picked image to the app's save path. The radio group chooses which of
 * three option panels is shown, and the compress button reads the checked mode and its inputs.
 * Picked images are held in the CompressAdapter's list: a picker result replaces the list, and a
 * click on an item's child view removes that item. The count label is refreshed after each such
 * change. Compression runs on a background thread and adds each output to the media store, then
 * hides the loading view and closes the activity on the UI thread.
 */
package tai.mengzhu.circle.activty

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.camerasm.cskwe.R
import app.photo.NameUtils
import app.photo.ImageUtils
import app.photo.model.MediaData
import app.photo.model.PickerParameter
import app.photo.result.contract.PickImageContract
import app.photo.util.MediaStoreUtils
import app.photo.util.permission.PermissionHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import tai.mengzhu.circle.App
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.CompressAdapter
import tai.mengzhu.circle.adapter.FormatAdapter
import kotlin.concurrent.thread

class CompressActivity : BaseActivity() {
    /**
     * Built on the first tap of the format row and reused for every later tap.
     */
    private var popup: QMUIPopup? = null

    private var adapter: CompressAdapter? = null
    /**
     * Set in setupRecyclerView, which init calls before initListeners, so the select click finds
     * it set.
     */
    private var pickLauncher: ActivityResultLauncher<PickerParameter>? = null
    /**
     * Only JPEG or WEBP is ever stored here, chosen in the format popup; it stays JPEG until the
     * user picks webp.
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG
    override fun getLayoutId(): Int {
        return R.layout.activity_fun_compress
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.compress_top_bar).run {
            setTitle("压缩")
            addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener { finish() }
        }
        setupRecyclerView()
        initListeners()
    }

    private fun setupRecyclerView() {
        pickLauncher = registerForActivityResult(
            PickImageContract()
        ) {
            // A successful pick replaces the whole list instead of appending to it, because the
            // picker starts with the current list preselected.
            if (it.isSuccess()) {
                adapter?.setList(it.getItems())
                updateSelectedCount()
            }
        }

        adapter = CompressAdapter().apply {
            addChildClickViewIds(R.id.iv_item2)
            // p is the position of the clicked item; removing it and recounting keeps the label in
            // step with the list.
            setOnItemChildClickListener { _, _, p ->
                adapter?.removeAt(p)
                updateSelectedCount()
            }
        }

        findViewById<RecyclerView>(R.id.compress_rv).run {
            layoutManager = LinearLayoutManager(this@CompressActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@CompressActivity.adapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }


    }

    @SuppressLint("SetTextI18n")
    private fun initListeners() {
        // Each branch shows one of the three option panels and hides the other two.
        findViewById<RadioGroup>(R.id.compress_radioGroup).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_type1 -> {
                    findViewById<ConstraintLayout>(R.id.compress_cl1).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.compress_cl2).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.compress_cl3).visibility = View.GONE
                }
                R.id.rb_type2 -> {
                    findViewById<ConstraintLayout>(R.id.compress_cl1).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.compress_cl2).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.compress_cl3).visibility = View.GONE
                }
                R.id.rb_type3 -> {
                    findViewById<ConstraintLayout>(R.id.compress_cl1).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.compress_cl2).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.compress_cl3).visibility = View.VISIBLE
                }
            }
        }

        findViewById<SeekBar>(R.id.compress_cl2_seetbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label is progress plus 10, so progress 0 shows 10; compressImages uses the
                // same sum as the JPEG/WEBP quality.
                findViewById<TextView>(R.id.compress_cl2_num_tv).text = (progress + 10).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBar>(R.id.compress_cl3_seetbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The same plus-10 offset, shown as a percent; compressImages turns it into the
                // scale factor.
                findViewById<TextView>(R.id.compress_cl3_num_tv).text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<LinearLayout>(R.id.compress_cl1_select).setOnClickListener {
            pickLauncher?.launch(PickerParameter().apply {
                imageOnly()
                setMaxCount(100)
                // The current picks are passed in so they open as selected.
                setSelectedList(adapter?.data as ArrayList<MediaData>)
            })
        }

        findViewById<LinearLayout>(R.id.compress_cl1_format).setOnClickListener {
            if (popup == null) initFormatPopup()
            popup?.show(findViewById<TextView>(R.id.compress_cl1_format_tv))
        }

        findViewById<TextView>(R.id.compress_btn).setOnClickListener {
            // A missing adapter counts as zero images and stops with a tip.
            if ((adapter?.getItemCount() ?: 0) <= 0) {
                showTip(findViewById(R.id.compress_top_bar), "请选择图片")
                return@setOnClickListener
            }

            // Only the resize mode needs both the width and the height fields; the other modes
            // read their values from the seek bars.
            if (findViewById<RadioButton>(R.id.rb_type1).isChecked) {
                if (findViewById<EditText>(R.id.compress_cl1_widthEt).text.toString().isEmpty()) {
                    showTip(findViewById(R.id.compress_top_bar), "请输入压缩宽")
                    return@setOnClickListener
                }
                if (findViewById<EditText>(R.id.compress_cl1_heightEt).text.toString().isEmpty()) {
                    showTip(findViewById(R.id.compress_top_bar), "请输入压缩高")
                    return@setOnClickListener
                }
            }

            // Compression starts only from onGranted; this callback overrides no other method.
            PermissionHelper.request(
                activity,
                "",
                object : PermissionHelper.Callback {
                    override fun onGranted() {
                        compressImages()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )

        }
    }

    private fun compressImages() {
        // The loading view stays up until the runOnUiThread block at the end of the worker thread.
        showLoading("正在压缩...")
        thread {
            if (findViewById<RadioButton>(R.id.rb_type1).isChecked) {
                // 按目标宽高等比缩放，取较小的缩放比
                adapter?.data?.forEach {
                    // Each output gets a unique name, and the format label's text becomes its
                    // extension, for example "jpg".
                    val dstPath = App.getInstance().getSavePath() +
                            "/" + NameUtils.uniqueSuffix() +
                            "." + findViewById<TextView>(R.id.compress_cl1_format_tv).text
                    // Example: a 500 by 500 target on a 1000 by 2000 image gives x 0.5 and y 0.25,
                    // so the scale is 0.25 and the output is 250 by 500, which fits inside the
                    // target.
                    val x = findViewById<EditText>(R.id.compress_cl1_widthEt).text.toString()
                        .toFloat() / it.width
                    val y = findViewById<EditText>(R.id.compress_cl1_heightEt).text.toString()
                        .toFloat() / it.height
                    // Quality is fixed at 100 in this mode, so only the scale changes the output.
                    ImageUtils.rotateScaleAndSave(it.path, Math.min(x, y), compressFormat, 100, dstPath)
                    MediaStoreUtils.addToMedia(this@CompressActivity, dstPath)
                }
            } else {
                val x: Float
                val quality: Int
                // The quality mode keeps the original size with a scale of 1 and sets quality to
                // the progress plus 10; progress 60 gives quality 70.
                if (findViewById<RadioButton>(R.id.rb_type2).isChecked) {
                    x = 1f
                    quality = findViewById<SeekBar>(R.id.compress_cl2_seetbar).progress + 10
                } else {
                    // The scale follows the label: progress 50 shows 60% and gives 0.6; quality
                    // stays at a fixed 90.
                    x = (findViewById<SeekBar>(R.id.compress_cl3_seetbar).progress + 10) / 100f
                    quality = 90
                }
                adapter?.data?.forEach {
                    val dstPath = App.getInstance().getSavePath() +
                            "/" + NameUtils.uniqueSuffix() +
                            "." + findViewById<TextView>(R.id.compress_cl1_format_tv).text
                    ImageUtils.rotateScaleAndSave(it.path, x, compressFormat, quality, dstPath)
                    MediaStoreUtils.addToMedia(this@CompressActivity, dstPath)
                }
            }
            // Hiding the loading view, the toast and finish are UI work, so they are posted back
            // to the main thread after all images are written.
            runOnUiThread {
                hideLoading()
                Toast.makeText(this@CompressActivity, "压缩完成~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun initFormatPopup() {
        // The list order matters: index 2, webp, is the only position the click handler maps to
        // WEBP, and both jpg and jpeg map to JPEG.
        val formatAdapter = FormatAdapter(this, listOf("jpg", "jpeg", "webp"))
        popup = QMUIPopups.listPopup(
            this,
            QMUIDisplayHelper.dp2px(this, 97),
            QMUIDisplayHelper.dp2px(this, 100),
            formatAdapter
        ) { _, _, position, _ ->
            findViewById<TextView>(R.id.compress_cl1_format_tv).text = formatAdapter.getItem(position)
            compressFormat = if (position == 2) Bitmap.CompressFormat.WEBP else Bitmap.CompressFormat.JPEG
            popup?.dismiss()
        }
            .bgColor(-1)
            .radius(QMUIDisplayHelper.dp2px(this, 8))
            .arrow(true)
            .offsetX(QMUIDisplayHelper.dp2px(this, 15))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(this, 15))
            .edgeProtection(QMUIDisplayHelper.dp2px(this, 16))
    }

    private fun updateSelectedCount() {
        val selectedCount = adapter?.getItemCount() ?: 0
        // An empty list clears the label rather than showing a count of zero.
        findViewById<TextView>(R.id.selected_count_tv).text = if (selectedCount > 0) "已选择${selectedCount}张图片" else ""
    }
}
