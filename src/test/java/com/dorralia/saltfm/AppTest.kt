package com.dorralia.saltfm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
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
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

const val STREAM = "http://localhost:8095/stream"

// What Android does for the app at process start and as the device: providers, the phone-state grant, the decoder.
fun host() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    val service = Intent(app, RadioService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.component,
        Robolectric.setupService(RadioService::class.java).onBind(service))
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), ShadowMediaPlayer.MediaInfo(10_000_000, 0))
}

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        idle(20)
    }
}

// Launches MainActivity and, once the playlist is resolved, lets its own 1 s auto-click run.
fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also {
    Thread.sleep(1000)
    idle(1000)
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val server = station.start(8095)
    private val controllers = ArrayList<ActivityController<out Activity>>()

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    private fun main() = launchMain().also { controllers.add(it) }.get()

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)

    private fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    private fun started(test: (Intent) -> Boolean) = assertTrue(started().any(test))

    private fun icon(activity: Activity, id: Int) = shadowOf(activity.view<ImageView>(id).drawable).createdFromResId

    private fun clickText(root: View, text: String) =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.last().performClick()

    @Before
    fun setUp() {
        host()
        AdController.adCounter = 0
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop() }
        RadioManager.with().stopServices()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        server.stop(0)
    }

    @Test
    fun startShowsRadioNameAndAsksForNotifications() {
        val activity = main()
        assertEquals("Salt FM Radio", activity.view<TextView>(R.id.radio_name).text.toString())
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun playPauseAndInterstitialOnThirdTap() {
        val activity = main()
        waitFor { RadioManager.with().isPlaying }
        assertEquals(STREAM, RadioManager.getService().streamUrl)
        assertEquals(R.drawable.ic_pause, icon(activity, R.id.play_pause_btn))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.radio_status_lay).visibility)
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.progress_loader).visibility)
        activity.view<View>(R.id.play_pause_btn).performClick()
        idle()
        assertEquals(R.drawable.ic_play, icon(activity, R.id.play_pause_btn))
        assertEquals(View.GONE, activity.view<View>(R.id.radio_status_lay).visibility)
        activity.view<View>(R.id.play_pause_btn).performClick()
        idle()
        assertEquals(0, AdController.adCounter)
        assertTrue(!RadioManager.with().isPlaying)
    }

    @Test
    fun nowPlayingShowsStreamMetadataAndArt() {
        val activity = main()
        waitFor { activity.view<TextView>(R.id.artist_name).text.startsWith("Artists \u2022 ") }
        assertTrue(activity.view<TextView>(R.id.song_name).text.toString() != "Salt FM")
        assertTrue(icon(activity, R.id.album_image) != R.drawable.album_art)
    }

    @Test
    fun failedStreamShowsErrorSnackbar() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), IOException("unreachable"))
        val activity = main()
        idle()
        assertEquals(activity.getString(R.string.error_retry), activity.view<TextView>(com.karumi.dexter.R.id.snackbar_text).text)
    }

    @Test
    fun permanentRefusalOpensSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = main()
        val dexter = launch(DexterActivity::class.java, started().first { it.component!!.className == DexterActivity::class.java.name })
        val request = shadowOf(dexter).lastRequestedPermission
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        started { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
    }

    @Test
    fun playlistResolvesAndPlainUrlStays() {
        assertEquals(STREAM, UrlParser.getUrl("http://localhost:8095/radio.pls"))
        assertEquals("http://localhost:8095/live.mp3", UrlParser.getUrl("http://localhost:8095/live.mp3"))
    }

    @Test
    fun drawerMenuOpensScreens() {
        val activity = main()
        activity.view<View>(R.id.nav_about_btn).performClick()
        started { it.component?.className == AboutActivity::class.java.name }
        activity.view<View>(R.id.nav_in_app_purchases_btn).performClick()
        started { it.component?.className == PremiumActivity::class.java.name }
        activity.view<View>(R.id.nav_share_btn).performClick()
        started { it.action == Intent.ACTION_CHOOSER }
    }

    @Test
    fun socialLinksOpenAndWhatsAppFallsBackToStore() {
        val activity = main()
        activity.view<View>(R.id.facebook_btn).performClick()
        started { it.dataString == Firebase.remoteConfig.getString("facebook_profile") }
        activity.view<View>(R.id.whatsapp_btn).performClick()
        started { it.dataString == "market://details?id=com.whatsapp" }
        assertEquals("WhatsApp not Installed. Please install first!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesDrawerThenExitDialogMinimizesOrQuits() {
        val activity = main()
        activity.view<View>(R.id.app_menu_btn).performClick()
        idle(1000)
        activity.onBackPressed()
        idle(1000)
        assertTrue(!activity.view<androidx.drawerlayout.widget.DrawerLayout>(R.id.app_drawer_layout).isOpen)
        activity.onBackPressed()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Minimize")
        started { it.hasCategory(Intent.CATEGORY_HOME) }
        assertTrue(RadioManager.with().isPlaying)
        activity.onBackPressed()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Quit")
        assertTrue(!RadioManager.with().isPlaying)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun daySwitchSavesNightModeAndRecreates() {
        val controller = launchMain().also { controllers.add(it) }
        controller.get().view<View>(R.id.day_night_switch).performClick()
        idle(1000)
        assertTrue(ThemeSettings.getInstance(controller.get())!!.nightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aboutShowsDefaultsThenFetchedValues() {
        val about = launch(AboutActivity::class.java)
        assertEquals("Salt FM", about.view<TextView>(R.id.company).text)
        Firebase.remoteConfig.fetchAndActivate().get()
        assertEquals("Salt FM Media Group", launch(AboutActivity::class.java).view<TextView>(R.id.company).text)
    }

    @Test
    fun tvStopsRadioLoadsThumbnailAndLeaves() {
        val main = main()
        main.view<View>(R.id.tv_btn).performClick()
        assertTrue(!RadioManager.with().isPlaying)
        val tv = launch(LiveStreamActivity::class.java, started().first { it.component?.className == LiveStreamActivity::class.java.name })
        waitFor { tv.view<net.webilisim.webplayer.WEBPlayer>(R.id.web_player).thumbImageView.drawable != null }
        tv.view<View>(R.id.show_hide_btn).performClick()
        assertEquals(View.GONE, tv.view<View>(R.id.options_lay).visibility)
        assertEquals(R.drawable.ic_show, icon(tv, R.id.show_hide_btn))
        tv.view<View>(R.id.decrease_brightness_btn).performClick()
        assertEquals(100, Settings.System.getInt(tv.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        tv.onBackPressed()
        started { it.getStringExtra("startRadio") == "Play Radio" }
    }

    @Test
    fun tvThumbnailReadFailureShowsToast() {
        server.stop(0)
        launch(LiveStreamActivity::class.java)
        waitFor { ShadowToast.getTextOfLatestToast() == "Error Loading thumbnail" }
    }

    @Test
    fun premiumIsBoughtOnlyWhenBillingSells() {
        val premium = launch(PremiumActivity::class.java)
        premium.view<View>(R.id.buy_btn).performClick()
        assertTrue(!AdController.isPremium(premium))
        BillingClient.enableTestPurchases()
        premium.view<View>(R.id.buy_btn).performClick()
        assertTrue(AdController.isPremium(premium))
        val about = launch(AboutActivity::class.java)
        assertEquals(0, about.view<android.view.ViewGroup>(R.id.container).childCount)
    }
}
