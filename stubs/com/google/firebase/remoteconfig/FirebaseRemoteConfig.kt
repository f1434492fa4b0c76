// Stand-in for Firebase Remote Config (not served here): defaults come from an XML resource of
// <entry><key/><value/></entry>; fetchAndActivate (not throttled) GETs <firebase_database_url>remote_config.json
// from the local stand-in server and keeps its values, which win over the defaults from then on.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.firebase.ktx.Firebase
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future

class FirebaseRemoteConfigSettings {
    var minimumFetchIntervalInSeconds = 43200L
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.() -> Unit) = FirebaseRemoteConfigSettings().apply(init)

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val activated = context.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE)
    private val defaults = HashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {}

    // Parses the defaults before returning, whereas Firebase applies them asynchronously and
    // returns a Task.
    fun setDefaultsAsync(resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "key" -> key = parser.nextText()
                "value" -> defaults[key] = parser.nextText()
            }
        }
    }

    fun getString(key: String): String = activated.getString(key, null) ?: defaults[key] ?: ""

    // Yields whether commit succeeded, whereas Firebase's Task yields true only when newly fetched
    // values were activated.
    fun fetchAndActivate(): Future<Boolean> = fetcher.submit<Boolean> {
        try {
            val values = JSONObject(URL(Firebase.baseUrl + "remote_config.json").readText())
            val editor = activated.edit()
            values.keys().forEach { editor.putString(it, values.getString(it)) }
            editor.commit()
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private val fetcher = Executors.newSingleThreadExecutor()
        var current: FirebaseRemoteConfig? = null

        fun getInstance() = current ?: FirebaseRemoteConfig(Firebase.context).also { current = it }
    }
}
