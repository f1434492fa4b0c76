/*
 * Carries playback events from the radio service to every registered listener, always on the main
 * thread. The listener list is static, so registration is shared by all callers and lasts until
 * unregisterAsListener.
 */
package com.dorralia.saltfm.helper

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.dorralia.saltfm.services.metadata.Metadata

class Tools(context: Context) {

    interface EventListener {
        fun onEvent(status: String)
        fun onAudioSessionId(audioSessionId: Int?)
        fun onMetaDataReceived(meta: Metadata?, image: Bitmap?)
    }

    companion object {
        private val listeners = ArrayList<EventListener>()

        fun registerAsListener(listener: EventListener) {
            listeners.add(listener)
        }

        fun unregisterAsListener(listener: EventListener) {
            listeners.remove(listener)
        }

        private fun post(event: (EventListener) -> Unit) {
            // Each event iterates over a copy taken when it runs, so a listener may unregister
            // itself during delivery.
            Handler(Looper.getMainLooper()).post { listeners.toList().forEach(event) }
        }

        fun onEvent(status: String) = post { it.onEvent(status) }

        fun onAudioSessionId(id: Int) = post { it.onAudioSessionId(id) }

        fun onMetaDataReceived(meta: Metadata?, image: Bitmap?) = post { it.onMetaDataReceived(meta, image) }
    }
}
