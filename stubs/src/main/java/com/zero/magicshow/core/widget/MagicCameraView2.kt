// Plain stand-in for MagicShow's camera view (not served here; no camera or GL renderer is rebuilt): it takes
// the ratio, side and filter it is given, reports its filters ready once, and a shot through its engine (u())
// hands the photo listener a plain bitmap of the preview's size. The engine's flash (t()) and the side switch
// (p()) keep and return their state.
package com.zero.magicshow.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.zero.magicshow.core.filter.utils.MagicFilterType

class MagicCameraView2(context: Context) : View(context) {
    private var ratio = 16f / 9f
    private var isBackCamera = true
    private var filterType = MagicFilterType.NONE
    private var takePhotoListener: ((Bitmap) -> Unit)? = null
    private var initFilterListener: (() -> Unit)? = null
    private var filtersReported = false

    val cameraEngine2: Engine = Engine()

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    inner class Engine {
        private var flashOn = false

        /** Takes a picture: a plain bitmap of the preview's size. */
        fun u() {
            val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.DKGRAY)
            takePhotoListener?.invoke(bitmap)
        }

        /** Turns the flash on or off; returns the state it is now in. */
        fun t(on: Boolean): Boolean {
            flashOn = on
            return flashOn
        }
    }

    fun setZOrderOnTop(onTop: Boolean) {}

    /** Height over width of the preview. */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    fun setIsBackCamera(back: Boolean) {
        isBackCamera = back
    }

    fun setFilter(type: MagicFilterType) {
        filterType = type
    }

    fun setInitFilterListener(listener: () -> Unit) {
        initFilterListener = listener
    }

    fun setTakePhotoListener(listener: (Bitmap) -> Unit) {
        takePhotoListener = listener
    }

    /** Switches between the back and the front camera; returns whether the front one is now in use. */
    fun p(): Boolean {
        isBackCamera = !isBackCamera
        return !isBackCamera
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!filtersReported) {
            filtersReported = true
            post { initFilterListener?.invoke() }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, (width * ratio).toInt().coerceAtMost(MeasureSpec.getSize(heightMeasureSpec).takeIf { it > 0 } ?: Int.MAX_VALUE))
    }
}
