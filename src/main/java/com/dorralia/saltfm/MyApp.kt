/*
 * Sets up app-wide services once when the process starts. It applies the saved theme, turns on
 * verbose OneSignal logging, initializes OneSignal and the ad SDK, and then creates the app-open
 * ad manager.
 */
package com.dorralia.saltfm

import android.app.Application
import com.dorralia.saltfm.helper.AdController
import com.dorralia.saltfm.helper.AppOpenManager
import com.dorralia.saltfm.utils.ThemeSettings
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel

class MyApp : Application() {

    private var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()


        // The !! throws if getInstance returns null, which would stop app startup.
        ThemeSettings.getInstance(this)!!.refreshTheme()


        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.Debug.logLevel = LogLevel.VERBOSE

        // OneSignal Initialization
        OneSignal.initWithContext(this, "ONESIGNAL_APP_ID")

        AdController.initAd(this)

        // AppOpenAd
        appOpenManager = AppOpenManager(this)
    }
}
