/*
 * Plays one network stream with MediaPlayer and reports status, audio session and now-playing data
 * through Tools. Status goes to LOADING, then to PLAYING once preparation finishes. Stop,
 * completion and errors all pass through end, which releases the player and clears the metadata
 * before announcing the new status. While the stream plays, a daemon thread reads ICY metadata
 * over a second connection to the same URL. Bound clients reach the instance through LocalBinder.
 */
package com.dorralia.saltfm.services

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import com.dorralia.saltfm.helper.Tools
import com.dorralia.saltfm.services.metadata.Metadata
import java.io.DataInputStream
import java.net.URL
import kotlin.concurrent.thread

class RadioService : Service() {

    inner class LocalBinder : Binder() {
        val service: RadioService
            get() = this@RadioService
    }

    private val binder = LocalBinder()
    private var player: MediaPlayer? = null
    /**
     * Written on the main thread and read by the reader thread; the reader loops only while this
     * still names it, so clearing or replacing it stops the loop after the current block.
     */
    @Volatile
    private var metadataReader: Thread? = null
    private var status = STOPPED

    var streamUrl: String? = null
        private set
    var metaData: Metadata? = null
        private set
    var albumArt: Bitmap? = null
        private set

    val isPlaying: Boolean
        get() = status == PLAYING

    val audioSessionId: Int
        get() = player?.audioSessionId ?: 0

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    // The stream that is loading or playing pauses; any other stream replaces it.
    fun playOrPause(url: String) {
        if (player != null && url == streamUrl) stop() else play(url)
    }

    fun stop() = end(STOPPED)

    private fun play(url: String) {
        // A previous player is released first, so listeners hear STOPPED before LOADING.
        if (player != null) stop()
        streamUrl = url
        setStatus(LOADING)
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setOnPreparedListener {
            it.start()
            setStatus(PLAYING)
            Tools.onAudioSessionId(it.audioSessionId)
            // Metadata reading begins only after a successful prepare, so a failing stream never
            // opens the second connection.
            readMetadata(url)
        }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            end(ERROR)
            // Returning true marks the error as handled, so the completion listener isn't also
            // called.
            true
        }
        mediaPlayer.setOnCompletionListener { stop() }
        try {
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            end(ERROR)
        }
    }

    private fun end(newStatus: String) {
        // Clearing the reference first signals the metadata thread; the thread isn't interrupted,
        // so a blocked read ends only when data arrives or the connection fails.
        metadataReader = null
        player?.release()
        player = null
        metaData = null
        albumArt = null
        setStatus(newStatus)
    }

    private fun setStatus(newStatus: String) {
        status = newStatus
        Tools.onEvent(newStatus)
    }

    // Reads the stream's ICY metadata (StreamTitle='Artist - Song';StreamUrl='<album art>';),
    // which the server puts after every icy-metaint bytes of audio.
    private fun readMetadata(url: String) {
        val reader = thread(start = false, isDaemon = true) {
            try {
                val connection = URL(url).openConnection()
                connection.setRequestProperty("Icy-MetaData", "1")
                // A missing header gives 0 and an empty buffer, so the loop is skipped and the
                // thread ends.
                val audio = ByteArray(connection.getHeaderFieldInt("icy-metaint", 0))
                val input = DataInputStream(connection.getInputStream().buffered())
                var title: String? = null
                while (audio.isNotEmpty() && metadataReader == Thread.currentThread()) {
                    input.readFully(audio)
                    // The length byte counts 16-byte units: 2 means a 32-byte block and 0 an empty
                    // string; the -1 returned at end of stream makes a negative size, which throws
                    // and ends the thread.
                    val block = String(ByteArray(input.read() * 16).also { input.readFully(it) })
                    val newTitle = Regex("StreamTitle='(.*?)';").find(block)?.groupValues?.get(1)
                    // Blocks without a title, and repeats of the last title, publish nothing, so
                    // listeners hear only changes.
                    if (newTitle == null || newTitle == title) continue
                    title = newTitle
                    val parts = newTitle.split(" - ", limit = 2)
                    // Splits at the first " - ": "A - B - C" gives artist A and song "B - C"; with
                    // no separator the whole title becomes the song.
                    val meta = if (parts.size == 2) Metadata(parts[0], parts[1]) else Metadata(null, newTitle)
                    val art = Regex("StreamUrl='(.+?)';").find(block)?.groupValues?.get(1)?.let {
                        // A failed art download or decode gives null art and keeps the loop going.
                        runCatching { URL(it).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
                    }
                    // Checked again after the slow art download, so a stopped or replaced stream
                    // never publishes late metadata.
                    if (metadataReader != Thread.currentThread()) break
                    metaData = meta
                    albumArt = art
                    Tools.onMetaDataReceived(meta, art)
                }
            } catch (e: Exception) {
            }
        }
        metadataReader = reader
        reader.start()
    }

    companion object {
        const val LOADING = "PlaybackStatus_LOADING"
        const val PLAYING = "PlaybackStatus_PLAYING"
        const val STOPPED = "PlaybackStatus_STOPPED"
        const val ERROR = "PlaybackStatus_ERROR"
    }
}
