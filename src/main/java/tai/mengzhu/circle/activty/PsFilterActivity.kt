/*
 * Lets the user pick a filter from a horizontal list, preview it on a MagicImageView, and then
 * either pass the filtered bitmap to PsSaveActivity or write it back to BitmapHolder and finish.
 * With a non-empty "Picture" extra, loadPicture fetches the picture with Glide, starts the
 * undo/redo history in recordBitmaps and binds the undo, redo and hold-to-compare buttons. Without
 * it, the screen works on BitmapHolder.bitmap and closes at once if that is null. Filters at index
 * 3 and above are applied only after an ad closes, carried across by pendingFilterIndex, while
 * setupPreview sizes both image views once the frame has been laid out.
 */
package tai.mengzhu.circle.activty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.camerasm.cskwe.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.core.filter.utils.MagicFilterType as b
import com.zero.magicshow.core.widget.MagicImageView
import android.widget.FrameLayout
import android.widget.ImageView
import org.jetbrains.anko.startActivity
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.BaseActivity
import tai.mengzhu.circle.adapter.EffectFilterAdapter
import tai.mengzhu.circle.util.BitmapHolder
import kotlin.concurrent.thread

class PsFilterActivity : BaseActivity() {

    /**
     * Registered only when a picture was passed, so the ?.launch calls in save do nothing in the
     * other mode; a RESULT_OK coming back from PsSaveActivity closes this screen as well.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set by loadPicture from whether the "Picture" extra is non-empty, and decides which branch
     * init and save take.
     */
    private var hasPicture: Boolean = false
    private lateinit var filterAdapter: EffectFilterAdapter

    /**
     * Index in recordBitmaps of the bitmap now shown; undo and redo move it by one, and
     * recordBitmap moves it to the last entry.
     */
    private var position: Int = 0
    private val recordBitmaps = arrayListOf<Bitmap>()
    /**
     * Adapter index of a filter waiting for the ad to close; -1 means none is waiting.
     */
    private var pendingFilterIndex = -1

    /**
     * These getters call findViewById on every access instead of keeping the view.
     */
    private val topBar: QMUITopBarLayout get() = findViewById(ViewIds.topBar)
    private val magic_image: MagicImageView get() = findViewById(ViewIds.magic_image)
    private val recycler: RecyclerView get() = findViewById(ViewIds.recycler)
    private val btnImgUndo: QMUIAlphaImageButton get() = findViewById(ViewIds.btnImgUndo)
    private val btnImgRedo: QMUIAlphaImageButton get() = findViewById(ViewIds.btnImgRedo)
    private val btnImgHand: QMUIAlphaImageButton get() = findViewById(ViewIds.btnImgHand)
    private val frame: FrameLayout get() = findViewById(ViewIds.frame)
    private val pic1: ImageView get() = findViewById(ViewIds.pic1)

    /**
     * Adds a history step and resets the buttons. Example: entries A,B,C with position 0 after two
     * undos lose B and C, D is appended, leaving A,D with position 1, so undo is possible and redo
     * is not.
     */
    private fun recordBitmap(bitmap: Bitmap) {
        // drop the redo history beyond the current step
        if (position < recordBitmaps.size - 1) {
            val subList = recordBitmaps.subList(position + 1, recordBitmaps.size)
            recordBitmaps.removeAll(subList)
        }
        recordBitmaps.add(bitmap)
        position = recordBitmaps.size - 1

        btnImgUndo.isEnabled = true
        btnImgRedo.isEnabled = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_filter
    }

    /**
     * Applies the filter remembered when showAd was called, posted onto the UI queue, then clears
     * the index so a later ad close does not apply it again.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        if (pendingFilterIndex == -1) {
            return
        }
        topBar.post {
            filterAdapter.selectPosition(pendingFilterIndex)
            magic_image.setFilter(filterAdapter.getItem(pendingFilterIndex) as b)
            pendingFilterIndex = -1
        }
    }

    override fun init() {
        topBar.setTitle("滤镜")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The text button reuses the id top_bar_right_image; tapping it runs save.
        topBar.addRightTextButton("应用", R.id.top_bar_right_image).setOnClickListener { save() }
        // Nothing to undo or redo yet; with a picture of its own, bindClickListeners gives them their steps.
        btnImgUndo.isEnabled = false
        btnImgRedo.isEnabled = false

        // With a picture the Glide load is asynchronous, so setupPreview runs later from
        // onResourceReady; otherwise the preview is built right away from BitmapHolder.
        loadPicture()
        if (!hasPicture) {
            if (BitmapHolder.bitmap == null) {
                finish()
                return
            }
            setupPreview()
        }
        filterAdapter = EffectFilterAdapter()
        filterAdapter.setOnItemClickListener { _, _, position ->
            if (filterAdapter.selectedPosition == position) {
                return@setOnItemClickListener
            }
            // The first three filters apply at once; any later one is stored and applied in
            // onAdClosed after the ad.
            if (position < 3) {
                filterAdapter.selectPosition(position)
                magic_image.setFilter(filterAdapter.getItem(position) as b)
            } else {
                pendingFilterIndex = position
                showAd()
            }
        }
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler.adapter = filterAdapter

        // Initial filter from the "position" extra, default 0; it is applied directly, without the
        // ad step, and posted so that it runs after the adapter is attached.
        val index = intent.getIntExtra("position", 0)
        topBar.post {
            filterAdapter.selectPosition(index)
            magic_image.setFilter(filterAdapter.getItem(index) as b)
        }
    }

    private fun loadPicture() {
        val picture = intent.getStringExtra("Picture")
        hasPicture = !picture.isNullOrEmpty()
        if (hasPicture) {
            // The Activity Result API needs registration before the activity is started, so it
            // happens here during init rather than in save.
            resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) finish()
            }
            showLoading("")
            Glide.with(this).asBitmap().load(picture)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showErrorTip(topBar, "图片错误")
                    }

                    // Left empty; the loaded bitmap stays referenced from BitmapHolder and
                    // recordBitmaps.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        hideLoading()
                        // The loaded bitmap becomes the source for setupPreview and the first
                        // history entry, at position 0.
                        BitmapHolder.bitmap = resource
                        recordBitmaps.add(resource)
                        // The history and compare buttons get their listeners only here, so they
                        // work only when a picture was passed.
                        bindClickListeners()
                        setupPreview()
                    }

                })
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindClickListeners() {
        btnImgHand.visibility = View.VISIBLE
        findViewById<View>(R.id.tvHand).visibility = View.VISIBLE
        val lay = frame.layoutParams as ConstraintLayout.LayoutParams
        // Ends the frame above qib_contrast, making room for the hand button and its label shown
        // just above.
        lay.bottomToTop = R.id.qib_contrast
        frame.layoutParams = lay
        btnImgUndo.isEnabled = false
        btnImgRedo.isEnabled = false
        btnImgUndo.setOnClickListener {
            // Undo is disabled on reaching 0 and redo on reaching the last index, so position
            // stays inside recordBitmaps.
            position -= 1
            if (position == 0) btnImgUndo.isEnabled = false
            btnImgRedo.isEnabled = true
            magic_image.setImageBitmap(recordBitmaps[position])
            magic_image.g()
        }
        btnImgRedo.setOnClickListener {
            position += 1
            if (position == recordBitmaps.size - 1) btnImgRedo.isEnabled = false
            btnImgUndo.isEnabled = true
            magic_image.setImageBitmap(recordBitmaps[position])
            magic_image.g()
        }
        // show the original picture while the button is held down
        btnImgHand.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pic1.visibility = View.VISIBLE
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    pic1.visibility = View.GONE
                }
                else -> {

                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return@setOnTouchListener false
        }
    }

    private fun setupPreview() {
        magic_image.setZOrderOnTop(false)
        // Posted so that frame.width and frame.height are measured values instead of 0 before
        // layout.
        frame.post {
            val params = magic_image.layoutParams
            // Fits the bitmap inside the frame by aspect ratio. Example: a 2000x1000 bitmap gives
            // scale 2.0; in a 1080x1200 frame (ratio 0.9) 2.0 > 0.9, so the view becomes 1080x540.
            val scale = BitmapHolder.bitmap!!.width.toFloat() / BitmapHolder.bitmap!!.height
            if (scale > frame.width.toFloat() / frame.height) {
                params.width = frame.width
                params.height = (frame.width / scale).toInt()
            } else {
                params.width = (scale * frame.height).toInt()
                params.height = frame.height
            }
            magic_image.layoutParams = params
            magic_image.setImageBitmap(BitmapHolder.bitmap)

            // pic1 gets the same size and the unfiltered bitmap, so showing it covers the preview
            // exactly for comparison.
            val layoutParams = pic1.layoutParams
            layoutParams.width = params.width
            layoutParams.height = params.height
            pic1.layoutParams = layoutParams
            pic1.setImageBitmap(BitmapHolder.bitmap)
        }
    }

    private fun save() {
        if (hasPicture) {
            // Until the picture has loaded there is nothing to apply.
            if (recordBitmaps.isEmpty()) return
            // With no filter chosen, the current history step goes to PsSaveActivity unchanged.
            if (magic_image.filterType == b.NONE) {
                BitmapHolder.resultBitmap = recordBitmaps[position]
                resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
            } else {
                showLoading("")
                thread {
                    // The rendered bitmap is read 1000 ms after commit() is called. It is recorded as a
                    // new history step before being passed to PsSaveActivity.
                    magic_image.commit()
                    Thread.sleep(1000)
                    runOnUiThread {
                        hideLoading()
                        val bitmap = magic_image.bitmap
                        recordBitmap(bitmap)
                        BitmapHolder.resultBitmap = recordBitmaps[position]
                        resultLauncher?.launch(Intent(this, PsSaveActivity::class.java))
                    }
                }
            }
        } else if (magic_image.filterType == b.NONE) {
            finish()
        } else {
            showLoading("")
            thread {
                magic_image.commit()
                Thread.sleep(1000)
                // The filtered bitmap replaces the shared one on the worker thread before
                // RESULT_OK is set on the UI thread.
                BitmapHolder.bitmap = magic_image.bitmap
                runOnUiThread {
                    hideLoading()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    companion object {

        /**
         * A null context is ignored. The picture and position become the extras read by
         * loadPicture and init; an empty picture string puts the screen in the BitmapHolder mode.
         */
        fun start(context: Context?, picture: String, position: Int) {
            context ?: return
            context.startActivity<PsFilterActivity>("Picture" to picture, "position" to position)
        }

    }
}
