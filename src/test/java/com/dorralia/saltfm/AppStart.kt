/*
 * Makes no assertions, so it fails only if a step throws; it shares host, launchMain and idle with
 * the tests in AppTest.kt.
 */
package com.dorralia.saltfm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

// The start: runs the app in Robolectric as Android would from the launcher, prints the main screen
// once its 1 s auto-click has run, and writes target/main-screen.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        host()
        val activity = launchMain()
        // Real time first for background work such as the metadata thread, then 1 s of looper time
        // for the callbacks that work posts.
        Thread.sleep(2000)
        idle(1000)
        for (id in listOf(R.id.radio_name, R.id.now_playing, R.id.song_name, R.id.artist_name, R.id.radio_status_lay)) {
            val view = activity.findViewById<TextView>(id)
            // isShown is false when the view or any ancestor isn't visible, and that case adds "
            // (hidden)".
            println(activity.resources.getResourceEntryName(id) + ": " + view.text + if (view.isShown) "" else " (hidden)")
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The target directory must already exist; PNG ignores the quality value 100.
        FileOutputStream("target/main-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
