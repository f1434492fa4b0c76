// Stand-in for the drawerbehavior library (not served here): a DrawerLayout that scales, raises,
// rounds and rotates its content view as a drawer slides over it.
package com.infideap.drawerbehavior

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.drawerlayout.widget.DrawerLayout

class AdvanceDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {
    private class Setting(var scale: Float = 1f, var elevation: Float = 0f, var radius: Float = 0f, var rotation: Float = 0f)

    private val settings = HashMap<Int, Setting>()
    private var radius = 0f
    private val roundedOutline = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }

    init {
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                val setting = settings[(drawerView.layoutParams as LayoutParams).gravity] ?: return
                val content = getChildAt(0)
                content.scaleX = 1 - (1 - setting.scale) * slideOffset
                content.scaleY = content.scaleX
                content.translationX = drawerView.width * slideOffset
                content.elevation = setting.elevation * slideOffset
                content.rotationY = setting.rotation * slideOffset
                radius = setting.radius * slideOffset
                content.clipToOutline = true
                content.outlineProvider = roundedOutline
            }
        })
    }

    private fun setting(gravity: Int) = settings.getOrPut(gravity) { Setting() }

    fun setViewScale(gravity: Int, scale: Float) { setting(gravity).scale = scale }

    fun setViewElevation(gravity: Int, elevation: Float) { setting(gravity).elevation = elevation }

    fun setRadius(gravity: Int, radius: Float) { setting(gravity).radius = radius }

    fun setViewRotation(gravity: Int, rotation: Float) { setting(gravity).rotation = rotation }

    fun setViewScrimColor(gravity: Int, color: Int) {
        setting(gravity)
        setBackgroundColor(color)
        setScrimColor(Color.TRANSPARENT)
    }
}
