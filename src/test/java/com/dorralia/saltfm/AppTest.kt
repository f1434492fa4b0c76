/*
 * Robolectric tests that drive the real activities and the radio service end to end, against a
 * local station on port 8095. The top-level helpers are shared with AppStart. host prepares
 * providers, the phone-state grant, the bound service and a fake media source. launch records each
 * activity it builds so tearDown can close it. waitFor and idle advance real time and the main
 * looper together. Results are read from views, toasts, dialogs and the intents the shadow
 * application recorded as started.
 */
package com.dorralia.saltfm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingClient
import com.dorralia.saltfm.activities.AboutActivity
import com.dorralia.saltfm.activities.LiveStreamActivity
import com.dorralia.saltfm.activities.MainActivity
import com.dorralia.saltfm.activities.PremiumActivity
import com.dorralia.saltfm.helper.AdController
import com.dorralia.saltfm.services.RadioManager
import com.dorralia.saltfm.services.RadioService
import com.dorralia.saltfm.services.parser.UrlParser
import com.dorralia.saltfm.utils.ThemeSettings
import com.google.firebase.ktx.Firebase
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.karumi.dexter.DexterActivity
import com.onesignal.OneSignal
import com.squareup.picasso.PicassoProvider
import net.webilisim.webplayer.WEBPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

/**
 * The shadowed MediaPlayer fakes the audio for this URL, but the metadata thread opens it for
 * real, so the station server must listen on port 8095.
 */
const val STREAM = "http://localhost:8095/stream"

// Android's part as host and device: the manifest's providers, the bound service, the phone-state grant, the decoder.
fun host() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val app = shadowOf(RuntimeEnvironment.getApplication())
    app.grantPermissions(Manifest.permission.READ_PHONE_STATE)
    val service = Intent(RuntimeEnvironment.getApplication(), RadioService::class.java)
    // bindService for RadioService is answered with the binder of a service built here, so
    // RadioManager's onServiceConnected receives a real LocalBinder.
    app.setComponentNameAndServiceForBindServiceForIntent(service, service.component,
        Robolectric.setupService(RadioService::class.java).onBind(service))
    // Registers STREAM as media of 10,000,000 ms with no preparation delay, so prepareAsync
    // succeeds once the looper runs.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), ShadowMediaPlayer.MediaInfo(10_000_000, 0))
}

/**
 * Runs the main-looper tasks that fall due within the given span of paused time; 0 runs only what
 * is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Polls for up to 10 s of real time; each round sleeps 50 ms for background threads and advances
 * the looper 100 ms, and the assertion fails the test on timeout.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(50)
        idle(100)
    }
}

val launched = ArrayList<ActivityController<out Activity>>()

/**
 * setup drives create, start, post-create, resume and visible, so the returned activity is on
 * screen.
 */
fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().also { launched.add(it) }.get()

// Launches MainActivity from the launcher and, once the playlist is resolved, lets its own 1 s auto-click run.
fun launchMain(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val activity = launch(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
    Thread.sleep(1000)
    idle(1000)
    return activity
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Each test instance gets its own server; tearDown stops it, and one test stops it early so
     * that reads fail.
     */
    private val server = station.start(8095)

    /**
     * Each pull removes an intent from the recorded queue and the sequence ends at the first null,
     * so a consumed intent can't match a later check.
     */
    private fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    private fun started(test: (Intent) -> Boolean) = assertTrue(started().any(test))

    /**
     * first throws when nothing matches, which fails the test; intents before the match are
     * dropped too.
     */
    private fun started(type: Class<*>) = started().first { it.component?.className == type.name }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * Compares the resource id the drawable was created from, which tells which icon is set.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * findViewsWithText matches text that contains the given string, ignoring case; the last match
     * in the newest dialog is clicked.
     */
    private fun clickInDialog(text: String) = ArrayList<View>().also {
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.last().performClick()

    @Before
    fun setUp() {
        host()
        // adCounter lives in a singleton object, so without this reset the counts would carry over
        // between tests.
        AdController.adCounter = 0
    }

    // Activities left alive would take the next tests' night-mode changes and recreate themselves.
    @After
    fun tearDown() {
        launched.forEach { it.pause().stop().destroy() }
        launched.clear()
        // RadioManager is static and outlives the activities, so playback is stopped explicitly.
        RadioManager.with().stopServices()
        server.stop(0)
    }

    @Test
    fun startShowsRadioNameAndAsksForNotifications() = with(launchMain()) {
        // After launch, OneSignal must be initialized and POST_NOTIFICATIONS must be among the
        // last requested permissions.
        assertTrue(OneSignal.isInitialized)
        assertEquals("Salt FM Radio", text(R.id.radio_name))
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(this).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun playPauseAndInterstitialOnThirdTap() = with(launchMain()) {
        waitFor { RadioManager.with().isPlaying }
        assertEquals(STREAM, RadioManager.getService().streamUrl)
        // STREAM has no playlist extension, so getUrl returns it unchanged without a network read.
        assertEquals(STREAM, UrlParser.getUrl(STREAM))
        assertEquals(R.drawable.ic_pause, icon(R.id.play_pause_btn))
        assertEquals(View.VISIBLE, visibility(R.id.radio_status_lay))
        assertEquals(View.INVISIBLE, visibility(R.id.progress_loader))
        click(R.id.play_pause_btn)
        idle()
        assertEquals(R.drawable.ic_play, icon(R.id.play_pause_btn))
        assertEquals(View.GONE, visibility(R.id.radio_status_lay))
        click(R.id.play_pause_btn)
        idle()
        // Counting the launch auto-click, this is the third tap; adCounter must be back at 0, the
        // value afterInterAd resets it to, and the radio must be stopped.
        assertEquals(0, AdController.adCounter)
        assertFalse(RadioManager.with().isPlaying)
    }

    @Test
    fun nowPlayingShowsStreamMetadataAndArt() = with(launchMain()) {
        // Waits for the first title the metadata thread reads from the station, shown with the
        // "Artists • " prefix; the song name and album image must then differ from their defaults.
        waitFor { text(R.id.artist_name).startsWith("Artists \u2022 ") }
        assertTrue(text(R.id.song_name) != "Salt FM")
        assertTrue(icon(R.id.album_image) != R.drawable.album_art)
    }

    @Test
    fun failedStreamShowsErrorSnackbar() {
        // An exception registered for STREAM makes setDataSource throw, so RadioService ends in
        // ERROR before any prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), IOException("unreachable"))
        with(launchMain()) { assertEquals(getString(R.string.error_retry), text(com.google.android.material.R.id.snackbar_text)) }
    }

    @Test
    fun permanentRefusalOpensSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        launchMain()
        // Denying READ_PHONE_STATE must make the main screen start Dexter's activity, which is
        // launched here from that recorded intent.
        val dexter = launch(DexterActivity::class.java, started(DexterActivity::class.java))
        val request = shadowOf(dexter).lastRequestedPermission
        // -1 is PERMISSION_DENIED; the settings dialog must follow, and its positive button must
        // open the app's details settings.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        started { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
    }

    @Test
    fun drawerMenuOpensScreens() = with(launchMain()) {
        // Each check consumes the intents up to its match, so the three checks can't all match the
        // same intent.
        click(R.id.nav_about_btn)
        started(AboutActivity::class.java)
        click(R.id.nav_in_app_purchases_btn)
        started(PremiumActivity::class.java)
        click(R.id.nav_share_btn)
        started { it.action == Intent.ACTION_CHOOSER }
    }

    @Test
    fun socialLinksOpenAndWhatsAppFallsBackToStore() = with(launchMain()) {
        click(R.id.facebook_btn)
        // The expected link is the Remote Config value for facebook_profile.
        started { it.dataString == Firebase.remoteConfig.getString("facebook_profile") }
        click(R.id.whatsapp_btn)
        // With that package not installed, the store link opens and the install toast shows.
        started { it.dataString == "market://details?id=com.whatsapp" }
        assertEquals("WhatsApp not Installed. Please install first!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesDrawerThenExitDialogMinimizesOrQuits() = with(launchMain()) {
        click(R.id.app_menu_btn)
        idle(1000)
        // The first back only closes the open drawer; later backs bring up the exit dialog.
        onBackPressed()
        idle(1000)
        assertFalse(findViewById<DrawerLayout>(R.id.app_drawer_layout).isOpen)
        onBackPressed()
        // Minimize goes home with the radio still playing; Quit stops the radio and finishes the
        // activity.
        clickInDialog("Minimize")
        started { it.hasCategory(Intent.CATEGORY_HOME) }
        assertTrue(RadioManager.with().isPlaying)
        onBackPressed()
        clickInDialog("Quit")
        assertFalse(RadioManager.with().isPlaying)
        assertTrue(isFinishing)
    }

    @Test
    fun daySwitchSavesNightModeAndRecreates() = with(launchMain()) {
        waitFor { RadioManager.with().isPlaying }
        click(R.id.day_night_switch)
        // Two seconds of looper time let the recreate after the switch finish; then the saved
        // setting, the default mode and playback are checked.
        idle(2000)
        assertTrue(ThemeSettings.getInstance(this)!!.nightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(RadioManager.with().isPlaying)
    }

    @Test
    fun aboutShowsDefaultsThenFetchedValues() {
        assertEquals("Salt FM", launch(AboutActivity::class.java).text(R.id.company))
        Firebase.remoteConfig.fetchAndActivate().get()
        // Fetched values show only on an About screen created after activation; the first screen
        // shows the in-app default.
        assertEquals("Salt FM Media Group", launch(AboutActivity::class.java).text(R.id.company))
    }

    @Test
    fun tvStopsRadioLoadsThumbnailAndLeaves() {
        // The TV button must stop the radio before the live stream screen is launched from its
        // recorded intent.
        launchMain().click(R.id.tv_btn)
        assertFalse(RadioManager.with().isPlaying)
        with(launch(LiveStreamActivity::class.java, started(LiveStreamActivity::class.java))) {
            waitFor { findViewById<WEBPlayer>(R.id.web_player).thumbImageView.drawable != null }
            click(R.id.show_hide_btn)
            assertEquals(View.GONE, visibility(R.id.options_lay))
            assertEquals(R.drawable.ic_show, icon(R.id.show_hide_btn))
            click(R.id.decrease_brightness_btn)
            // One decrease must leave the system brightness setting at 100.
            assertEquals(100, Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS))
            click(R.id.stop_btn)
            started(MainActivity::class.java)
            // Stop must start the main screen; back must start it with the startRadio extra set to
            // "Play Radio".
            onBackPressed()
            started { it.getStringExtra("startRadio") == "Play Radio" }
        }
    }

    @Test
    fun tvThumbnailReadFailureShowsToast() {
        // With the server stopped, the thumbnail read fails and must surface as a toast.
        server.stop(0)
        launch(LiveStreamActivity::class.java)
        waitFor { ShadowToast.getTextOfLatestToast() == "Error Loading thumbnail" }
    }

    @Test
    fun premiumIsBoughtOnlyWhenBillingSells() = with(launch(PremiumActivity::class.java)) {
        click(R.id.buy_btn)
        assertFalse(AdController.isPremium(this))
        BillingClient.enableTestPurchases()
        // Before enableTestPurchases the tap must leave premium unset; after it, the same tap must
        // set the flag.
        click(R.id.buy_btn)
        assertTrue(AdController.isPremium(this))
        // An About screen made after buying must have no views in its ad slot, since loadBannerAd
        // adds none once premium is set.
        assertEquals(0, launch(AboutActivity::class.java).findViewById<android.view.ViewGroup>(R.id.container).childCount)
    }
}
