/*
 * Runs the radio player screen. It shows the stream's song, artist and album art, toggles playback
 * through RadioManager, and hosts a side drawer, social link buttons, a day/night switch and an
 * exit dialog. onCreate builds the views, and contentViews then reads the stream URL and link
 * targets from Firebase Remote Config, resolves the URL on a background thread and wires the
 * controls. Playback status reaches the screen through Tools.EventListener callbacks, which are
 * registered only between onStart and onStop; each status event ends in updateButtons, which
 * redraws the play icon and metadata from the service's current state. radioManager is created in
 * contentViews, and onResume, onDestroy and the playback helpers dereference it with !!.
 */
package com.dorralia.saltfm.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.example.awesomedialog.AwesomeDialog
import com.example.awesomedialog.background
import com.example.awesomedialog.body
import com.example.awesomedialog.icon
import com.example.awesomedialog.onNegative
import com.example.awesomedialog.onPositive
import com.example.awesomedialog.title
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.dorralia.saltfm.R
import com.dorralia.saltfm.databinding.ActivityMainBinding
import com.dorralia.saltfm.helper.AdController
import com.dorralia.saltfm.helper.Log
import com.dorralia.saltfm.helper.Tools
import com.dorralia.saltfm.services.RadioManager
import com.dorralia.saltfm.services.metadata.Metadata
import com.dorralia.saltfm.services.parser.UrlParser
import com.dorralia.saltfm.utils.ThemeSettings
import com.dorralia.saltfm.utils.Utils
import com.vimalcvs.switchdn.DayNightSwitchAnimListener

class MainActivity : AppCompatActivity(), Tools.EventListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var activity: Activity
    private var radioManager: RadioManager? = null
    /**
     * The background task in contentViews writes this field and the UI thread reads it, so it is
     * volatile to make the resolved URL visible to later playOrPause and updateButtons calls. It
     * is first assigned in applyConfig, and reading it before then would throw for an
     * uninitialized lateinit.
     */
    @Volatile
    private lateinit var radio_url: String
    private lateinit var tools: Tools
    private lateinit var fbRemoteConfig: FirebaseRemoteConfig
    /**
     * Holds the "startRadio" extra from the launching intent; only the exact value "Play Radio"
     * triggers the immediate startStopPlaying call.
     */
    private var startRadio: String? = null

    /**
     * The notification permission result only logs on a grant; a refusal is silently ignored.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            if (it) {
                Log.d("TAG", it.toString())
            }
        }

    @SuppressLint("NonConstantResourceId", "SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, hence these two flag changes first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.background_color)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.appDrawerLayout)

        // Pads root22 by the system bar insets so content does not sit under the status or
        // navigation bar; returning the insets unconsumed lets other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root22) { v, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(inset.left, inset.top, inset.right, inset.bottom)
            insets
        }

        // The drawer gets the same system bar padding, so its items clear the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.navView) { v, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(inset.left, inset.top, inset.right, inset.bottom)
            insets
        }

        activity = this@MainActivity

        // contentViews must run here because it creates radioManager and tools, which onResume and
        // onDestroy later dereference with !!.
        contentViews()
        lightDarkMode()
        appDrawer()

    }

    private fun contentViews() {

        AdController.loadBannerAd(activity, binding.container.bannerContainer)

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // whole check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("TAG", "onCreate: PERMISSION GRANTED")
            } else {
                // This is true after an earlier refusal that was not permanent; instead of asking
                // again, the screen offers a Snackbar shortcut to the app's settings.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    Snackbar.make(
                        findViewById(R.id.root),
                        "Notification permission access denied. Please enable them in apps settings!",
                        Snackbar.LENGTH_LONG
                    )
                        .setAction("Settings") {
                            // Opens this app's details page in system settings, identified by a
                            // package: URI built from packageName.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            val uri: Uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }
                        .show()
                } else {
                    // This branch also runs after a permanent denial, in which case the launcher
                    // returns false without showing any dialog.
                    requestPermissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
            }
        }

        fbRemoteConfig = Firebase.remoteConfig
        // Server values are fetched at most once an hour; fetchAndActivate calls within that
        // window reuse the cached values.
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600
        }

        fbRemoteConfig.setConfigSettingsAsync(configSettings)
        fbRemoteConfig.setDefaultsAsync(R.xml.remote_config)
        // applyConfig runs before fetchAndActivate, so it sees the XML defaults or values
        // activated in an earlier session. Values fetched by this call reach radio_url and the
        // buttons only when applyConfig runs again, which in this class happens on the next
        // onCreate.
        applyConfig()
        fbRemoteConfig.fetchAndActivate()

        binding.progressLoader.max = 100

        // Play/pause first passes through the phone-state permission check; playback is toggled
        // only from that check's granted callback.
        binding.playPauseBtn.setOnClickListener {
            requestPhoneStatePermission()
        }

        binding.appMenuBtn.setOnClickListener {
            openAppDrawer()
        }

        // Switching to live TV stops the radio services and unregisters this screen from playback
        // events.
        binding.tvBtn.setOnClickListener {
            startActivity(Intent(activity, LiveStreamActivity::class.java))
            stopService()
        }

        binding.radioName.text = resources.getString(R.string.app_name) + " Radio"
        // A TextView only scrolls a marquee while it is selected, so these lines let long titles
        // and artist names scroll.
        binding.songName.isSelected = true
        binding.artistName.isSelected = true
        // radioManager is still null at this point, so isPlaying is false when the buttons are
        // first drawn.
        updateButtons()

        val extras: Bundle? = intent.extras
        extras?.let {
            startRadio = extras.getString("startRadio")
        }

        if (startRadio == "Play Radio") {
            startStopPlaying()
        }

        // One second after creation, unless the radio already plays, this taps play/pause in code,
        // which runs the permission check and then toggles playback.
        Handler().postDelayed({
            if (!isPlaying) binding.playPauseBtn.performClick()
        }, 1000)

        // Only after this assignment can isPlaying return true, because it requires a non-null
        // radioManager.
        radioManager = RadioManager.with()
        tools = Tools(this)

        // UrlParser.getUrl runs off the main thread, and its result replaces radio_url. Until it
        // finishes, any play request uses the raw Remote Config value.
        AsyncTask.execute {
            radio_url = UrlParser.getUrl(radio_url)
            runOnUiThread {

            }
        }

        // When the activity is recreated while the service is already playing, the service's
        // current audio session id is handed to the listener callback.
        if (isPlaying) onAudioSessionId(RadioManager.getService().audioSessionId)
    }

    private fun appDrawer() {

        // These calls style the main content as shown beside the start drawer: scale 0.90,
        // elevation 30, a primary-coloured scrim, corner radius 25 and no rotation.
        binding.appDrawerLayout
            .setViewScale(
                GravityCompat.START,
                0.90f
            )

        binding.appDrawerLayout
            .setViewElevation(
                GravityCompat.START,
                30f
            )

        binding.appDrawerLayout
            .setViewScrimColor(
                GravityCompat.START,
                ContextCompat.getColor(this, R.color.primary)
            )

        binding.appDrawerLayout
            .setDrawerElevation(30f)

        binding.appDrawerLayout
            .setRadius(
                GravityCompat.START,
                25f
            )

        binding.appDrawerLayout
            .setViewRotation(
                GravityCompat.START,
                0f
            )

        // The drawer always starts closed, even when the activity is recreated after a theme
        // switch.
        binding.appDrawerLayout.closeDrawer(GravityCompat.START)

        binding.appDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })

        initAppDrawer()

    }

    private fun closeAppDrawer() {
        binding.appDrawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun openAppDrawer() {
        binding.appDrawerLayout.openDrawer(GravityCompat.START)
    }

    private fun initAppDrawer() {

        // Every drawer item closes the drawer before acting, so the drawer is not left open when
        // the user comes back from the opened screen or app.
        binding.navMenuDrawer.apply {

            navHomeBtn.setOnClickListener {
                closeAppDrawer()
            }

            navInAppPurchasesBtn.setOnClickListener {
                closeAppDrawer()
                startActivity(Intent(activity, PremiumActivity::class.java))
            }

            navShareBtn.setOnClickListener {
                closeAppDrawer()
                Utils.shareApp(activity, resources.getString(R.string.app_name))
            }

            navRateBtn.setOnClickListener {
                closeAppDrawer()
                Utils.rateApp(activity)
            }

            navPrivacyPolicyBtn.setOnClickListener {
                closeAppDrawer()
                Utils.openUrl(activity, "https://app-policies.example/policies/987mcf.html")
            }

            navAboutBtn.setOnClickListener {
                closeAppDrawer()
                startActivity(Intent(activity, AboutActivity::class.java))
            }

            navMoreBtn.setOnClickListener {
                closeAppDrawer()
                Utils.moreApps(activity)
            }

        }

    }

    /**
     * Reads radio_url and six link targets from the active Remote Config values. Each click
     * listener captures the string read during this call, so later activations change nothing
     * until applyConfig runs again.
     */
    private fun applyConfig() {
        radio_url = fbRemoteConfig.getString("radio_stream_url")
        val facebookProfile = fbRemoteConfig.getString("facebook_profile")
        val instagramProfile = fbRemoteConfig.getString("instagram_profile")
        val twitterProfile = fbRemoteConfig.getString("twitter_profile")
        val whatsappChat = fbRemoteConfig.getString("whatsapp_chat")
        val websiteUrl = fbRemoteConfig.getString("website_url")
        val youtubeChannel = fbRemoteConfig.getString("youtube_channel")

        binding.facebookBtn.setOnClickListener {
            Utils.openUrl(activity, facebookProfile)
        }

        binding.instagramBtn.setOnClickListener {
            Utils.openUrl(activity, instagramProfile)
        }

        binding.twitterBtn.setOnClickListener {
            Utils.openUrl(activity, twitterProfile)
        }

        binding.whatsappBtn.setOnClickListener {
            // If WhatsApp is installed, it opens a chat with the configured number through a send
            // link with an empty message, pinned to the WhatsApp package. If no activity resolves
            // that intent, the tap does nothing.
            if (Utils.whatsappInstalledOrNot(activity, "com.whatsapp")) {
                val whatsappIntent = Intent(Intent.ACTION_MAIN)
                whatsappIntent.action = Intent.ACTION_VIEW
                whatsappIntent.setPackage("com.whatsapp")
                whatsappIntent.data =
                    Uri.parse("https://api.whatsapp.com/send?phone=" + whatsappChat + "&text=")
                if (whatsappIntent.resolveActivity(packageManager) != null) {
                    startActivity(whatsappIntent)
                }
            } else {
                // Otherwise, a toast explains the problem and the store page opens through a
                // market: URI.
                Toast.makeText(
                    activity,
                    "WhatsApp not Installed. Please install first!",
                    Toast.LENGTH_SHORT
                ).show()
                val uri = Uri.parse("market://details?id=com.whatsapp")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                startActivity(goToMarket)
            }
        }

        binding.webBtn.setOnClickListener {
            Utils.openUrl(activity, websiteUrl)
        }

        binding.youtubeBtn.setOnClickListener {
            Utils.openUrl(activity, youtubeChannel)
        }
    }

    public override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so status and metadata callbacks arrive only while
        // the screen is visible.
        Tools.registerAsListener(this)
    }

    public override fun onStop() {
        Tools.unregisterAsListener(this)
        super.onStop()
    }

    public override fun onDestroy() {
        // The binding is released only when nothing is playing; while the stream plays, the
        // binding stays in place after the activity is destroyed.
        if (!radioManager!!.isPlaying) radioManager!!.unbind(this)
        super.onDestroy()
    }

    /**
     * A non-null song or artist replaces that line's text, and it also reveals the label and the
     * line only if the now-playing label is currently GONE. A null value resets the line to the
     * app name and the label to the now-playing string. For example, song "Tide" with the label
     * GONE shows both; song null shows the app name.
     */
    private fun updateMediaInfoFromBackground(
        infoSongName: String?,
        infoArtistName: String?,
        image: Bitmap?
    ) {

        infoSongName?.let {
            binding.songName.text = infoSongName
        }
        if (infoSongName != null && binding.nowPlaying.visibility == View.GONE) {
            binding.nowPlaying.visibility = View.VISIBLE
            binding.songName.visibility = View.VISIBLE
        } else if (infoSongName == null) {
            binding.nowPlaying.visibility = View.VISIBLE
            binding.nowPlaying.setText(R.string.now_playing)
            binding.songName.visibility = View.VISIBLE
            binding.songName.setText(R.string.app_name)
        }

        infoArtistName?.let {
            binding.artistName.text = infoArtistName
        }
        if (infoArtistName != null && binding.nowPlaying.visibility == View.GONE) {
            binding.nowPlaying.visibility = View.VISIBLE
            binding.artistName.visibility = View.VISIBLE
        } else if (infoArtistName == null) {
            binding.nowPlaying.visibility = View.VISIBLE
            binding.nowPlaying.setText(R.string.now_playing)
            binding.artistName.visibility = View.VISIBLE
            binding.artistName.setText(R.string.app_name)
        }

        // Without a bitmap, the built-in album_art drawable is shown, so art from the previous
        // track never lingers.
        if (image != null) binding.albumImage.setImageBitmap(image) else binding.albumImage.setImageResource(
            R.drawable.album_art
        )
    }

    /**
     * Prefixes the artist for display: artist "Nina" becomes "Artists • Nina". A null meta resets
     * both lines to placeholders, and a null image sets the default art.
     */
    override fun onMetaDataReceived(meta: Metadata?, image: Bitmap?) {
        updateMediaInfoFromBackground(
            meta?.song?.toString(),
            meta?.artist?.let {
                "Artists \u2022 $it"
            },
            image
        )
    }

    private fun updateButtons() {
        when {
            // The pause branch covers both playing and loading, so the icon flips to pause as soon
            // as the loader appears, before audio starts.
            isPlaying || binding.progressLoader.visibility == View.VISIBLE -> {
                // If the service is streaming a URL other than this screen's radio_url, the play
                // icon is shown. For example, radio_url A with service streaming B shows play,
                // because this station is not the one playing.
                if (RadioManager.getService() != null && radio_url != RadioManager.getService().streamUrl) {
                    binding.playPauseBtn.setImageResource(R.drawable.ic_play)
                } else {
                    // For the same stream, the service's cached metadata and album art are
                    // replayed, so the text is correct after resume or recreation without waiting
                    // for a new callback.
                    if (RadioManager.getService() != null && RadioManager.getService().metaData != null) {
                        onMetaDataReceived(RadioManager.getService().metaData, RadioManager.getService().albumArt)
                    }
                    binding.playPauseBtn.setImageResource(R.drawable.ic_pause)
                }
            }
            else -> {
                binding.playPauseBtn.setImageResource(R.drawable.ic_play)
                updateMediaInfoFromBackground(null, null, null)
            }
        }

        // The status layout depends only on isPlaying, so it stays hidden while loading.
        if (isPlaying)
            binding.radioStatusLay.visibility = View.VISIBLE
        else
            binding.radioStatusLay.visibility = View.GONE

    }

    /**
     * Required by Tools.EventListener; this screen does not use audio session ids.
     */
    override fun onAudioSessionId(audioSessionId: Int?) {}

    /**
     * Only "PlaybackStatus_LOADING" shows the loader, and every other status hides it.
     * "PlaybackStatus_ERROR" additionally shows the retry Snackbar, and updateButtons redraws
     * after each status.
     */
    override fun onEvent(status: String) {
        if ("PlaybackStatus_LOADING" == status) {
            binding.progressLoader.visibility = View.VISIBLE
        } else if ("PlaybackStatus_ERROR" == status) {
            makeSnackBar(R.string.error_retry)
        }
        if (status != "PlaybackStatus_LOADING") binding.progressLoader.visibility =
            View.INVISIBLE
        updateButtons()
    }

    public override fun onResume() {
        super.onResume()
        // The buttons are redrawn from the current service state before binding, so the icon is
        // right even before new events arrive.
        updateButtons()
        radioManager!!.bind(this)
    }

    private fun startStopPlaying() {
        // Any exception from playOrPause is swallowed, leaving playback unchanged, but the buttons
        // are still refreshed afterwards.
        try {
            radioManager!!.playOrPause(radio_url)
        } catch (e: Exception) {
            //no code
        }
        updateButtons()
    }

    private fun stopService() {
        radioManager!!.stopServices()
        // Unregistering here stops events even while the activity is started; onStart registers it
        // again next time.
        Tools.unregisterAsListener(this)
    }

    private val isPlaying: Boolean
        get() = radioManager != null && RadioManager.getService() != null && RadioManager.getService().isPlaying

    private fun makeSnackBar(text: Int) {
        // Anchored to the play button; the text is turned white by looking up the Material
        // Snackbar's internal text view id.
        val snackbar = Snackbar.make(binding.playPauseBtn, text, Snackbar.LENGTH_SHORT)
        snackbar.show()
        val view = snackbar.view
        val snackText: TextView =
            view.findViewById(com.google.android.material.R.id.snackbar_text)
        snackText.setTextColor(resources.getColor(R.color.white))
    }

    private fun requestPhoneStatePermission() {

        // Dexter checks READ_PHONE_STATE with callbacks on the calling thread, and a request error
        // only shows a toast.
        Dexter.withActivity(this)
            .withPermissions(Manifest.permission.READ_PHONE_STATE)
            .withListener(object : MultiplePermissionsListener {

                override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {

                        if (!isPlaying) {

                            // Each granted tap increments the shared ad counter. On the tap where
                            // it equals adDisplayCounter, an interstitial is shown instead of
                            // toggling playback. For example, counter 2 with display counter 3
                            // becomes 3 and shows the ad, so that tap neither starts nor stops
                            // playback.
                            AdController.adCounter = AdController.adCounter + 1

                            if (AdController.adCounter == AdController.adDisplayCounter) {
                                AdController.showInterAd(activity, null, 0)
                            } else {
                                startStopPlaying()
                            }

                            // Only when starting playback: a music stream volume below 2 shows the
                            // low-volume hint. Volume 1 shows it; volume 2 does not.
                            val audios = getSystemService(AUDIO_SERVICE) as AudioManager
                            if (audios.getStreamVolume(AudioManager.STREAM_MUSIC) < 2) {
                                makeSnackBar(R.string.volume_low)
                            }

                        } else {

                            // Stopping goes through the same ad counting, so a stop tap can also
                            // be consumed by an interstitial.
                            AdController.adCounter = AdController.adCounter + 1

                            if (AdController.adCounter == AdController.adDisplayCounter) {
                                AdController.showInterAd(activity, null, 0)
                            } else {
                                startStopPlaying()
                            }

                        }

                    }

                    // This is checked independently of the grant result, and any permanently
                    // denied permission leads to the settings dialog.
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }

                }

                override fun onPermissionRationaleShouldBeShown(
                    list: List<PermissionRequest?>?,
                    permissionToken: PermissionToken
                ) {
                    // Continues the request at once, so the system prompt appears without a custom
                    // rationale screen.
                    permissionToken.continuePermissionRequest()
                }

            }).withErrorListener { dexterError ->
                Toast.makeText(
                    activity,
                    "Error occurred! $dexterError",
                    Toast.LENGTH_SHORT
                ).show()
            }.onSameThread().check()

    }

    /**
     * Offers a route to the app settings page, since a permanently denied permission can no longer
     * be requested from inside the app.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Permissions Required")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS") { dialog, _ ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Started with request code 101.
        startActivityForResult(intent, 101)
    }

    private fun minimizeApp() {
        // Sends the user to the home screen; this activity and the radio services are not stopped
        // by this method.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    private fun lightDarkMode() {

        binding.navMenuDrawer.dayNightSwitch.setDuration(450)
        // The switch starts from the stored night mode, so it matches the theme already applied.
        binding.navMenuDrawer.dayNightSwitch.setIsNight(ThemeSettings.getInstance(this)!!.nightMode)

        // A toggle closes the drawer, then after 500 ms stores the new mode and refreshes the
        // theme, giving the drawer time to slide shut first.
        binding.navMenuDrawer.dayNightSwitch.setListener { isNight: Boolean ->
            closeAppDrawer()
            Handler().postDelayed(
                { //set new value and refresh Theme!
                    ThemeSettings.getInstance(this)!!.nightMode = isNight
                    ThemeSettings.getInstance(this)!!.refreshTheme()
                },
                500
            )
        }

        //ANIM LISTENER
        binding.navMenuDrawer.dayNightSwitch.setAnimListener(object : DayNightSwitchAnimListener {
            override fun onAnimStart() {}
            override fun onAnimValueChanged(value: Float) {}
            // Recreating after the switch animation ends redraws the screen with the refreshed
            // theme, using a fade instead of the default transition.
            override fun onAnimEnd() { //recreate an activity to apply a theme!
                recreate()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        })

    }

    /**
     * Quit stops the radio services and finishes every activity in this task's affinity; Minimize
     * only goes to the home screen and leaves playback as it is.
     */
    private fun exitDialog() {
        AwesomeDialog.build(this)
            .title(
                "Exit " + resources.getString(R.string.app_name) + "?",
                titleColor = ContextCompat.getColor(this, android.R.color.white)
            )
            .body(
                resources.getString(R.string.message),
                color = ContextCompat.getColor(this, android.R.color.white)
            )
            .icon(R.drawable.app_icon)
            .background(R.drawable.rounded_bg)
            .onPositive(
                resources.getString(R.string.quit),
                buttonBackgroundColor = R.drawable.rounded_bg_white,
                textColor = ContextCompat.getColor(this, R.color.text_color)
            ) {

                AwesomeDialog.build(this).dismiss()

                stopService()
                finishAffinity()
            }
            .onNegative(
                resources.getString(R.string.minimize),
                buttonBackgroundColor = R.drawable.rounded_bg_white,
                textColor = ContextCompat.getColor(this, R.color.text_color),
            ) {
                AwesomeDialog.build(this).dismiss()
                minimizeApp()
            }
    }

    /**
     * Back first closes an open drawer, and only a back press with the drawer closed opens the
     * exit dialog.
     */
    override fun onBackPressed() {
        if (binding.appDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeAppDrawer()
        } else {
            exitDialog()
        }
    }

}
