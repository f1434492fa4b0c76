/*
 * Shows an about screen that draws edge to edge, with padding for the system bars. It shows a
 * banner, preloads an interstitial ad, and fills the company, email and contact text from Firebase
 * Remote Config. A back press adds to the shared ad counter and may show the interstitial instead
 * of leaving.
 */
package com.dorralia.saltfm.activities

import android.app.Activity
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.dorralia.saltfm.R
import com.dorralia.saltfm.databinding.ActivityAboutBinding
import com.dorralia.saltfm.helper.AdController

class AboutActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAboutBinding
    private lateinit var activity: Activity
    private lateinit var fbRemoteConfig: FirebaseRemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // Make the status bar icons light
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false

        // Make the navigation bar icons light
        windowInsetsController.isAppearanceLightNavigationBars = false

        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left,systemBars.top,systemBars.right,systemBars.bottom)
            insets
        }

        // The ad calls and back handling use this field as their context, so it must be set before
        // contentViews runs.
        activity = this@AboutActivity
        contentViews()

    }

    private fun contentViews() {

        AdController.loadBannerAd(activity, binding.container.bannerContainer)

        AdController.loadInterAd(activity)

        // Remote Config
        fbRemoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // A fetch within an hour of the last one reuses the cached values instead of asking
            // the server again.
            minimumFetchIntervalInSeconds = 3600
        }
        fbRemoteConfig.apply {
            setConfigSettingsAsync(configSettings)
            setDefaultsAsync(R.xml.remote_config)
        }
        // This reads whatever values are active right now. The fetchAndActivate call below never
        // refreshes these views, so newly fetched values appear only on a later visit.
        applyConfig()
        fbRemoteConfig.fetchAndActivate()

        binding.appVersion.text = "Version 20.0.0"


        // This routes through the overridden onBackPressed, so the on-screen back button also
        // counts toward the ad counter.
        binding.backBtn.setOnClickListener {
            onBackPressed()
        }
    }

    private fun applyConfig() {
        val company = fbRemoteConfig.getString("company_name")
        val email = fbRemoteConfig.getString("email")
        val contact = fbRemoteConfig.getString("contact")

        binding.company.text = company
        binding.email.text = email
        binding.contact.text = contact
    }

    /**
     * Each back press adds one to the shared counter. Only the press that makes it equal to
     * adDisplayCounter shows the interstitial, and that press skips the normal back. For example,
     * with a display count of 3, presses one and two go back and press three shows the ad.
     */
    override fun onBackPressed() {
        AdController.adCounter++
        if (AdController.adCounter == AdController.adDisplayCounter) {
            AdController.showInterAd(activity, null, 0)
        } else {
           super.onBackPressed()
        }
    }
}
