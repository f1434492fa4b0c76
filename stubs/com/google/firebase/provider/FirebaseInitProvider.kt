// Stand-in for Firebase's init provider: Android creates it at process start and it hands the
// application context to the Firebase stand-ins.
package com.google.firebase.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FirebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Only stores the context, whereas Firebase's provider initializes the default
        // FirebaseApp.
        Firebase.context = context!!.applicationContext
        FirebaseRemoteConfig.current = null
        return true
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
