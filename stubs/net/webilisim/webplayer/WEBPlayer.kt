// Stand-in for the WEBPlayer video player library (not served here): a thumbnail over an
// android.widget.VideoView; a tap plays the URL given to setUp.
package net.webilisim.webplayer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

class WEBPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val videoView = VideoView(context)
    val thumbImageView = ImageView(context)
    private var url: String? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(thumbImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        thumbImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        setOnClickListener { play() }
    }

    fun setUp(url: String, title: String) {
        this.url = url
    }

    private fun play() {
        thumbImageView.visibility = View.GONE
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
        current = this
    }

    companion object {
        private var current: WEBPlayer? = null

        // This stand-in has no full-screen mode, so it never takes the back press.
        fun backPress() = false

        fun releaseAllVideos() {
            current?.apply {
                videoView.stopPlayback()
                thumbImageView.visibility = View.VISIBLE
            }
            current = null
        }
    }
}
