// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): every load fails with no fill,
// so no ad is ever shown.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""

    fun setAdSize(size: AdSize) {}

    /**
     * Does nothing here, whereas the Mobile Ads AdView requests and shows a banner.
     */
    fun loadAd(request: AdRequest) {}
}

class LoadAdError(val code: Int, val message: String) {
    companion object {
        val NO_FILL = LoadAdError(3, "No fill.")
    }
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
