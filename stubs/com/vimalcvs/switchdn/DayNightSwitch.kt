// Stand-in for the DayNightSwitch library (not served here): a track and knob that a tap flips
// between day and night, animating for the set duration.
package com.vimalcvs.switchdn

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

fun interface DayNightSwitchListener {
    fun onSwitch(isNight: Boolean)
}

interface DayNightSwitchAnimListener {
    fun onAnimStart()
    fun onAnimValueChanged(value: Float)
    fun onAnimEnd()
}

class DayNightSwitch(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var duration = 300L
    private var isNight = false
    private var position = 0f
    private var listener: DayNightSwitchListener? = null
    private var animListener: DayNightSwitchAnimListener? = null

    init {
        setOnClickListener {
            isNight = !isNight
            listener?.onSwitch(isNight)
            val animator = ValueAnimator.ofFloat(position, if (isNight) 1f else 0f).setDuration(duration)
            animator.addUpdateListener {
                position = it.animatedValue as Float
                animListener?.onAnimValueChanged(position)
                invalidate()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) = animListener?.onAnimStart() ?: Unit
                override fun onAnimationEnd(animation: Animator) = animListener?.onAnimEnd() ?: Unit
            })
            animator.start()
        }
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setIsNight(isNight: Boolean) {
        this.isNight = isNight
        position = if (isNight) 1f else 0f
    }

    fun setListener(listener: DayNightSwitchListener) {
        this.listener = listener
    }

    fun setAnimListener(animListener: DayNightSwitchAnimListener) {
        this.animListener = animListener
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        paint.color = if (position < .5f) Color.rgb(135, 206, 250) else Color.rgb(25, 32, 72)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, paint)
        paint.color = if (position < .5f) Color.rgb(255, 200, 40) else Color.WHITE
        canvas.drawCircle(r + position * (width - 2 * r), r, r * .8f, paint)
    }
}
