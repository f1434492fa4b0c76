// Stand-in for Firebase Realtime Database (not served here): a read of node N is a GET of
// <firebase_database_url>N.json from the local stand-in server; its JSON value is the snapshot.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.ktx.Firebase
import org.json.JSONTokener
import java.net.URL
import kotlin.concurrent.thread

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference("")

    companion object {
        fun getInstance() = FirebaseDatabase()
    }
}

class DatabaseReference(private val path: String) {
    fun child(name: String) = DatabaseReference("$path$name/")

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val url = Firebase.baseUrl + path.trimEnd('/') + ".json"
        val main = Handler(Looper.getMainLooper())
        thread {
            try {
                val value = JSONTokener(URL(url).readText()).nextValue()
                main.post { listener.onDataChange(DataSnapshot(value)) }
            } catch (e: Exception) {
                main.post { listener.onCancelled(DatabaseError(e.toString())) }
            }
        }
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot(private val value: Any?) {
    /**
     * Only casts the parsed JSON value and throws ClassCastException on a mismatch, whereas
     * Firebase converts the data into the requested class.
     */
    fun <T> getValue(type: Class<T>): T? = type.cast(value)
}

class DatabaseError(val message: String)
