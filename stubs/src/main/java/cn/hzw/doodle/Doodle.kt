// Stand-in for Doodle (not served here): DoodleView shows a picture fitted to the view and draws the finger's
// strokes on it with the pen, colour and size set; the eraser takes strokes out again. It tells its listener when
// it is ready, and save() renders the picture with its strokes at the picture's size and hands it to onSaved.
// Touches reach it through DoodleTouchDetector and DoodleOnTouchGestureListener.
package cn.hzw.doodle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.View
import cn.hzw.doodle.core.IDoodle

enum class DoodlePen { BRUSH, ERASER }

enum class DoodleShape { HAND_WRITE }

class DoodleColor(val color: Int)

interface IDoodleListener {
    fun onSaved(doodle: IDoodle?, bitmap: Bitmap?, callback: Runnable?)
    fun onReady(doodle: IDoodle?)
}

interface IOnTouchGestureListener {
    fun onTouch(event: MotionEvent): Boolean
}

class DoodleTouchDetector(context: Context, private val listener: IOnTouchGestureListener?) {
    fun onTouchEvent(event: MotionEvent): Boolean = listener?.onTouch(event) ?: false
}

/** Turns a finger's path into a stroke on the doodle. */
class DoodleOnTouchGestureListener(private val doodle: DoodleView?, selectionListener: ISelectionListener?) :
    IOnTouchGestureListener {
    interface ISelectionListener

    override fun onTouch(event: MotionEvent): Boolean {
        val view = doodle ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.beginStroke(event.x, event.y)
            MotionEvent.ACTION_MOVE -> view.extendStroke(event.x, event.y)
        }
        return true
    }
}

class DoodleView(context: Context, private val bitmap: Bitmap, private val listener: IDoodleListener) :
    View(context), IDoodle {
    private val layer = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    private val layerCanvas = Canvas(layer)
    private val toPicture = Matrix()
    private val toView = Matrix()
    private var pen = DoodlePen.BRUSH
    private var color = Color.BLACK
    private var size = 10f
    private var stroke: Path? = null
    private var touchDetector: DoodleTouchDetector? = null
    private var ready = false
    var shape = DoodleShape.HAND_WRITE

    fun setEditMode(editMode: Boolean) {}

    fun setPen(pen: DoodlePen) {
        this.pen = pen
    }

    fun setColor(color: DoodleColor) {
        this.color = color.color
    }

    /** Pen size in view pixels. */
    fun setSize(size: Float) {
        this.size = size
    }

    fun setDefaultTouchDetector(detector: DoodleTouchDetector) {
        touchDetector = detector
    }

    /** Saves: the picture with its strokes, at the picture's size, goes to onSaved. */
    fun save() {
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(out).drawBitmap(layer, 0f, 0f, null)
        listener.onSaved(this, out, null)
    }

    internal fun beginStroke(x: Float, y: Float) {
        stroke = Path().apply {
            moveTo(x, y)
            lineTo(x + 0.1f, y)
        }
        drawStroke()
    }

    internal fun extendStroke(x: Float, y: Float) {
        stroke?.lineTo(x, y)
        drawStroke()
    }

    /** Draws the current stroke into the layer, in picture pixels. */
    private fun drawStroke() {
        val path = Path(stroke ?: return)
        path.transform(toPicture)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeWidth = size * toPicture.mapRadius(1f)
            if (pen == DoodlePen.ERASER) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) else this.color = this@DoodleView.color
        }
        layerCanvas.drawPath(path, paint)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val scale = minOf(w / bitmap.width.toFloat(), h / bitmap.height.toFloat())
        toView.setScale(scale, scale)
        toView.postTranslate((w - bitmap.width * scale) / 2, (h - bitmap.height * scale) / 2)
        toView.invert(toPicture)
        if (!ready && w > 0 && h > 0) {
            ready = true
            listener.onReady(this)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, toView, null)
        canvas.drawBitmap(layer, toView, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = touchDetector?.onTouchEvent(event) ?: false
}
