/*
 * Keeps the premium flag and runs banner, interstitial and app-open ads around it. The flag is one
 * boolean in the "premium" preferences file, set by setPremium and never cleared here. Each ad
 * path checks it first, so a premium user triggers no ad request. An interstitial is loaded ahead
 * into interAd and spent by showInterAd, which always ends in afterInterAd, either at once when no
 * ad is ready or after the shown ad is dismissed.
 */
package com.dorralia.saltfm.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdController {
    const val BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
    const val INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
    const val APP_OPEN_ID = "ca-app-pub-3940256099942544/9257395921"

    /**
     * Counters shared with callers; within this object only afterInterAd changes adCounter,
     * resetting it to 0.
     */
    var adCounter = 0
    var adDisplayCounter = 3
    private var interAd: InterstitialAd? = null

    private fun premium(context: Context) = context.getSharedPreferences("premium", Context.MODE_PRIVATE)

    fun isPremium(context: Context) = premium(context).getBoolean("owned", false)

    /**
     * apply writes to disk later but updates the in-memory preferences at once, so an isPremium
     * call right after it returns true.
     */
    fun setPremium(context: Context) = premium(context).edit().putBoolean("owned", true).apply()

    fun initAd(context: Context) {
        if (!isPremium(context)) MobileAds.initialize(context)
    }

    fun loadBannerAd(activity: Activity, container: ViewGroup) {
        if (isPremium(activity)) return
        val adView = AdView(activity)
        adView.adUnitId = BANNER_ID
        adView.setAdSize(AdSize.BANNER)
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun loadInterAd(activity: Activity) {
        if (isPremium(activity)) return
        InterstitialAd.load(activity, INTERSTITIAL_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interAd = ad
            }
        })
    }

    fun showInterAd(activity: Activity, intent: Intent?, requestCode: Int) {
        val ad = interAd
        // A missing ad, or premium bought since the ad loaded, behaves like a dismissed ad: the
        // counter resets and the intent starts at once.
        if (ad == null || isPremium(activity)) {
            afterInterAd(activity, intent, requestCode)
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The spent ad is dropped and a new one requested, so interAd holds at most one
                // unshown ad.
                interAd = null
                afterInterAd(activity, intent, requestCode)
                loadInterAd(activity)
            }
        }
        ad.show(activity)
    }

    private fun afterInterAd(activity: Activity, intent: Intent?, requestCode: Int) {
        adCounter = 0
        // A null intent only resets the counter; otherwise the result comes back to the activity
        // under requestCode.
        intent?.let { activity.startActivityForResult(it, requestCode) }
    }
}
