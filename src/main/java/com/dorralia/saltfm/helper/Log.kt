/*
 * Passes debug and error lines straight to android.util.Log and returns its result.
 */
package com.dorralia.saltfm.helper

object Log {
    fun d(tag: String, message: String) = android.util.Log.d(tag, message)

    fun e(tag: String, message: String) = android.util.Log.e(tag, message)
}
