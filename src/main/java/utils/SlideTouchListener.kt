package utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View

/**
 * Slides the button it is set on: let go far enough to the right and the call is answered, far
 * enough to the left and it is declined. A tap or a short move is left to the click listener.
 */
open class SlideTouchListener(context: Context) : View.OnTouchListener {
    private val threshold = 80 * context.resources.displayMetrics.density
    private var downX = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.rawX
            MotionEvent.ACTION_MOVE -> view.translationX = event.rawX - downX
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val distance = event.rawX - downX
                view.translationX = 0f
                if (event.actionMasked == MotionEvent.ACTION_UP && distance > threshold) {
                    onAnswer()
                    return true
                }
                if (event.actionMasked == MotionEvent.ACTION_UP && distance < -threshold) {
                    onDecline()
                    return true
                }
            }
        }
        return false
    }

    open fun onAnswer() {
    }

    open fun onDecline() {
    }
}
