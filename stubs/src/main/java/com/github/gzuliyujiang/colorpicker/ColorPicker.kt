// Stand-in for AndroidPicker's ColorPicker (not served here): a small dialog that starts at the colour it is given
// (setInitColor), lets a colour be chosen with hue and brightness bars, and hands it to the listener
// (setOnColorPickListener) on confirm.
package com.github.gzuliyujiang.colorpicker

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class ColorPicker(activity: Activity) : Dialog(activity) {
    private val hsv = floatArrayOf(0f, 1f, 1f)
    private var listener: ((Int) -> Unit)? = null
    private val preview = TextView(activity)
    private val hue = SeekBar(activity).apply { max = 360 }
    private val value = SeekBar(activity).apply { max = 100 }

    init {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        preview.height = 96
        val change = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                hsv[0] = hue.progress.toFloat()
                hsv[1] = 1f
                hsv[2] = value.progress / 100f
                preview.setBackgroundColor(Color.HSVToColor(hsv))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        hue.setOnSeekBarChangeListener(change)
        value.setOnSeekBarChangeListener(change)
        val confirm = Button(activity).apply {
            text = "确定"
            setOnClickListener {
                listener?.invoke(Color.HSVToColor(hsv))
                dismiss()
            }
        }
        layout.addView(preview)
        layout.addView(hue)
        layout.addView(value)
        layout.addView(confirm)
        setContentView(layout)
    }

    /** Starts at this colour. */
    fun setInitColor(color: Int) {
        Color.colorToHSV(color, hsv)
        hue.progress = hsv[0].toInt()
        value.progress = (hsv[2] * 100).toInt()
        preview.setBackgroundColor(color)
    }

    /** Hears the chosen colour on confirm. */
    fun setOnColorPickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
