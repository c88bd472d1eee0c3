// Stand-in for MagicShow's CountdownView (not served here): shows the seconds it is given; p(n) counts n seconds
// down, showing each, then calls its listener.
package com.zero.magicshow.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class CountdownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var listener: (() -> Unit)? = null

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 48f
    }

    fun setSecond(second: String) {
        text = second
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    /** Counts down from n seconds, then calls the listener. */
    fun p(n: Int) {
        text = n.toString()
        if (n <= 0) {
            listener?.invoke()
        } else {
            postDelayed({ p(n - 1) }, 1000)
        }
    }
}
