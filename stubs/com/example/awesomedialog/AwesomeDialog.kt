// Stand-in for the AwesomeDialog library (not served here): an AlertDialog with an icon, a title,
// a body and two buttons, which the extension functions fill in.
package com.example.awesomedialog

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object AwesomeDialog {
    fun build(activity: Activity): AlertDialog {
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.VERTICAL
        box.setPadding(48, 48, 48, 48)
        box.tag = AwesomeDialog
        listOf(ImageView(activity), TextView(activity), TextView(activity), Button(activity), Button(activity))
            .forEach { box.addView(it.apply { visibility = View.GONE }) }
        return AlertDialog.Builder(activity).setView(box).show()
    }
}

private fun <T : View> AlertDialog.part(index: Int): T {
    val box = window!!.decorView.findViewWithTag<LinearLayout>(AwesomeDialog)
    @Suppress("UNCHECKED_CAST")
    return (box.getChildAt(index) as T).apply { visibility = View.VISIBLE }
}

fun AlertDialog.title(title: String, titleColor: Int) = apply {
    part<TextView>(1).apply { text = title; setTextColor(titleColor); textSize = 20f }
}

fun AlertDialog.body(body: String, color: Int) = apply {
    part<TextView>(2).apply { text = body; setTextColor(color) }
}

fun AlertDialog.icon(icon: Int) = apply { part<ImageView>(0).setImageResource(icon) }

fun AlertDialog.background(dialogBackgroundColor: Int) = apply {
    window!!.decorView.findViewWithTag<View>(AwesomeDialog).setBackgroundResource(dialogBackgroundColor)
}

fun AlertDialog.onPositive(text: String, buttonBackgroundColor: Int, textColor: Int, action: () -> Unit) =
    button(3, text, buttonBackgroundColor, textColor, action)

fun AlertDialog.onNegative(text: String, buttonBackgroundColor: Int, textColor: Int, action: () -> Unit) =
    button(4, text, buttonBackgroundColor, textColor, action)

private fun AlertDialog.button(index: Int, text: String, background: Int, textColor: Int, action: () -> Unit) = apply {
    part<Button>(index).apply {
        this.text = text
        setBackgroundResource(background)
        setTextColor(textColor)
        setOnClickListener { action(); dismiss() }
    }
}
