// Stand-in for Firebase's Kotlin entry point (Firebase is not served here): holds the application
// context that FirebaseInitProvider hands in when the process starts, as the real SDK does.
package com.google.firebase.ktx

import android.content.Context

object Firebase {
    lateinit var context: Context

    val baseUrl: String
        get() = context.getString(context.resources.getIdentifier("firebase_database_url", "string", context.packageName))
}
