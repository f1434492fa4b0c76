// The view bindings that view binding would generate from the layouts; nothing generates them here.
package com.dorralia.saltfm.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.dorralia.saltfm.R
import com.infideap.drawerbehavior.AdvanceDrawerLayout
import com.vimalcvs.switchdn.DayNightSwitch
import net.webilisim.webplayer.WEBPlayer

/**
 * The ad slot's root frame is its own container, so bannerContainer and root are one object and
 * any view added to it becomes a direct child of the frame.
 */
class AdContainerBinding(val root: FrameLayout) {
    val bannerContainer = root
}

/**
 * Built from the included drawer menu's root, so these ids are searched only within the menu and
 * not the whole screen.
 */
class NavMenuBinding(val root: LinearLayout) {
    val dayNightSwitch: DayNightSwitch = root.findViewById(R.id.day_night_switch)
    val navHomeBtn: Button = root.findViewById(R.id.nav_home_btn)
    val navInAppPurchasesBtn: Button = root.findViewById(R.id.nav_in_app_purchases_btn)
    val navShareBtn: Button = root.findViewById(R.id.nav_share_btn)
    val navRateBtn: Button = root.findViewById(R.id.nav_rate_btn)
    val navPrivacyPolicyBtn: Button = root.findViewById(R.id.nav_privacy_policy_btn)
    val navMoreBtn: Button = root.findViewById(R.id.nav_more_btn)
    val navAboutBtn: Button = root.findViewById(R.id.nav_about_btn)
}

/**
 * Every view is looked up once, when the binding is built; because each property has a non-null
 * type, a missing id fails right there rather than at first use.
 */
class ActivityMainBinding(val root: AdvanceDrawerLayout) {
    /**
     * The drawer layout is the root, so appDrawerLayout is root under a second name.
     */
    val appDrawerLayout = root
    val root22: LinearLayout = root.findViewById(R.id.root22)
    val navView: ScrollView = root.findViewById(R.id.nav_view)
    /**
     * Included layouts become nested bindings, reached as container.bannerContainer or
     * navMenuDrawer.navHomeBtn.
     */
    val container = AdContainerBinding(root.findViewById(R.id.container))
    val navMenuDrawer = NavMenuBinding(root.findViewById(R.id.nav_menu_drawer))
    val appMenuBtn: Button = root.findViewById(R.id.app_menu_btn)
    val radioName: TextView = root.findViewById(R.id.radio_name)
    val tvBtn: Button = root.findViewById(R.id.tv_btn)
    val albumImage: ImageView = root.findViewById(R.id.album_image)
    val nowPlaying: TextView = root.findViewById(R.id.now_playing)
    val songName: TextView = root.findViewById(R.id.song_name)
    val artistName: TextView = root.findViewById(R.id.artist_name)
    val radioStatusLay: TextView = root.findViewById(R.id.radio_status_lay)
    val progressLoader: ProgressBar = root.findViewById(R.id.progress_loader)
    val playPauseBtn: ImageView = root.findViewById(R.id.play_pause_btn)
    val facebookBtn: Button = root.findViewById(R.id.facebook_btn)
    val instagramBtn: Button = root.findViewById(R.id.instagram_btn)
    val twitterBtn: Button = root.findViewById(R.id.twitter_btn)
    val whatsappBtn: Button = root.findViewById(R.id.whatsapp_btn)
    val webBtn: Button = root.findViewById(R.id.web_btn)
    val youtubeBtn: Button = root.findViewById(R.id.youtube_btn)

    companion object {
        // Inflates with no parent and no attachment, so the caller must pass root to
        // setContentView; the cast throws if the layout's top element is another class.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as AdvanceDrawerLayout)
    }
}

/**
 * The about screen's text fields plus its own ad slot; the tests read company here and count the
 * slot's children.
 */
class ActivityAboutBinding(val root: LinearLayout) {
    val container = AdContainerBinding(root.findViewById(R.id.container))
    val backBtn: Button = root.findViewById(R.id.back_btn)
    val company: TextView = root.findViewById(R.id.company)
    val email: TextView = root.findViewById(R.id.email)
    val contact: TextView = root.findViewById(R.id.contact)
    val appVersion: TextView = root.findViewById(R.id.app_version)

    companion object {
        // Same unattached inflation as the main screen, here expecting a LinearLayout root.
        fun inflate(inflater: LayoutInflater) =
            ActivityAboutBinding(inflater.inflate(R.layout.activity_about, null, false) as LinearLayout)
    }
}

/**
 * The options row and the show/hide button are bound separately; the tests expect one tap on the
 * button to hide the row and swap the button's icon.
 */
class ActivityLiveStreamBinding(val root: FrameLayout) {
    val webPlayer: WEBPlayer = root.findViewById(R.id.web_player)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    val layoutButtons: LinearLayout = root.findViewById(R.id.layout_buttons)
    val showHideBtn: ImageView = root.findViewById(R.id.show_hide_btn)
    val optionsLay: LinearLayout = root.findViewById(R.id.options_lay)
    val decreaseBrightnessBtn: Button = root.findViewById(R.id.decrease_brightness_btn)
    val increaseBrightnessBtn: Button = root.findViewById(R.id.increase_brightness_btn)
    val decreaseSoundBtn: Button = root.findViewById(R.id.decrease_sound_btn)
    val increaseSoundBtn: Button = root.findViewById(R.id.increase_sound_btn)
    val castBtn: Button = root.findViewById(R.id.cast_btn)
    val stopBtn: Button = root.findViewById(R.id.stop_btn)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLiveStreamBinding(inflater.inflate(R.layout.activity_live_stream, null, false) as FrameLayout)
    }
}

/**
 * Only the two buttons PremiumActivity wires in onCreate.
 */
class ActivityPremiumBinding(val root: LinearLayout) {
    val backBtn: Button = root.findViewById(R.id.back_btn)
    val buyBtn: Button = root.findViewById(R.id.buy_btn)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPremiumBinding(inflater.inflate(R.layout.activity_premium, null, false) as LinearLayout)
    }
}
