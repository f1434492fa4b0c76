/*
 * Shows an app-open ad each time the app comes to the foreground, by counting started minus
 * stopped activities across the whole application. Construction registers the callbacks and starts
 * the first load. Each loaded ad is shown once. A foreground start that finds no ad ready only
 * asks for the next one. Premium skips loading altogether.
 */
package com.dorralia.saltfm.helper

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        if (AdController.isPremium(application)) return
        AppOpenAd.load(application, AdController.APP_OPEN_ID, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
            }
        })
    }

    // The app comes back to the foreground when its first activity starts again.
    override fun onActivityStarted(activity: Activity) {
        // Post-increment compares the old count, so only a 0 to 1 start goes on; moving between
        // the app's own activities shows nothing.
        if (startedActivities++ > 0) return
        val ad = appOpenAd ?: return fetchAd()
        appOpenAd = null
        ad.show(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
