/*
 * Plays a TV stream whose URL comes from Remote Config and whose thumbnail is read once from the
 * Realtime Database. The screen has controls for brightness, volume, cast settings, a stop button
 * and a show/hide toggle for the option bar. Setup runs once in onCreate through contentViews.
 * Back presses share the ad counter with other screens; when no ad is due, they go to MainActivity
 * unless the player handles the press. Leaving the screen releases all player videos.
 */
package com.dorralia.saltfm.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.dorralia.saltfm.R
import com.dorralia.saltfm.databinding.ActivityLiveStreamBinding
import com.dorralia.saltfm.helper.AdController
import com.squareup.picasso.Picasso
import net.webilisim.webplayer.WEBPlayer

@SuppressLint("SetTextI18n")
@Suppress("DEPRECATION")
class LiveStreamActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveStreamBinding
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

        binding = ActivityLiveStreamBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left,systemBars.top,systemBars.right,systemBars.bottom)
            insets
        }

        // The button bar gets its own system-bar padding so it stays clear of the bars while
        // drawing edge to edge.
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutButtons) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left,systemBars.top,systemBars.right,systemBars.bottom)
            insets
        }

        activity = this@LiveStreamActivity
        contentViews()
    }

    private fun contentViews() {

        AdController.loadInterAd(activity)

        val firebaseDatabase = FirebaseDatabase.getInstance()

        // Remote Config
        fbRemoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600
        }
        fbRemoteConfig.apply {
            setConfigSettingsAsync(configSettings)
            setDefaultsAsync(R.xml.remote_config)
        }
        // The player is set up with the URL active at this moment. The fetchAndActivate call that
        // follows does not call setUp again, so a changed URL is used only on a later visit.
        applyConfig()
        fbRemoteConfig.fetchAndActivate()

        // Initialize AudioManager
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Check and request WRITE_SETTINGS permission if necessary
        if (!Settings.System.canWrite(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }

        binding.decreaseBrightnessBtn.setOnClickListener {
            // The permission is checked again on each click because the user may return without
            // granting it. SCREEN_BRIGHTNESS takes 0 to 255, so this sets a fixed low level rather
            // than stepping down.
            if (Settings.System.canWrite(this)) Settings.System.putInt(applicationContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        }

        binding.increaseBrightnessBtn.setOnClickListener {
            // This sets a fixed high level of 225 out of 255, so repeated presses do not raise it
            // further.
            if (Settings.System.canWrite(this)) Settings.System.putInt(applicationContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 225)
        }


        binding.decreaseSoundBtn.setOnClickListener {
            // This adjusts the currently relevant stream by one step; FLAG_PLAY_SOUND plays the
            // feedback tone.
            audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND)
        }
        binding.increaseSoundBtn.setOnClickListener {
            audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND)
        }

        binding.castBtn.setOnClickListener {
            val intent = Intent(Settings.ACTION_CAST_SETTINGS)
            startActivity(intent)
        }

        // This opens MainActivity without finishing this activity, so this screen stays in the
        // back stack.
        binding.stopBtn.setOnClickListener {
            startActivity(Intent(activity, MainActivity::class.java))
        }


        // This is the starting state the toggle below flips from: options and title shown, with
        // the hide icon at full opacity.
        binding.tvName.text = resources.getString(R.string.app_name) + " TV"
        binding.optionsLay.visibility = View.VISIBLE
        binding.tvName.visibility = View.VISIBLE
        binding.showHideBtn.setImageResource(R.drawable.ic_hide)
        binding.showHideBtn.alpha = 1f
        // Each click flips between two states. One shows the options and title with the hide icon
        // at alpha 1; the other hides both with the show icon at alpha 0.5.
        binding.showHideBtn.setOnClickListener {
            if (binding.optionsLay.visibility == View.VISIBLE) {
                binding.optionsLay.visibility = View.GONE
                binding.tvName.visibility = View.GONE
                binding.showHideBtn.setImageResource(R.drawable.ic_show)
                binding.showHideBtn.alpha = .5f

            } else if (binding.optionsLay.visibility != View.VISIBLE) {
                binding.optionsLay.visibility = View.VISIBLE
                binding.tvName.visibility = View.VISIBLE
                binding.showHideBtn.setImageResource(R.drawable.ic_hide)
                binding.showHideBtn.alpha = 1f
            }
        }

        val tvThumbnail = firebaseDatabase.reference.child("tv_stream_thumbnail")
        // The thumbnail is read once and is not updated if the database value changes later.
        tvThumbnail.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // This is null when the node is missing or is not a string.
                val thumbUrl = snapshot.getValue(String::class.java)
                Picasso.get().load(thumbUrl).into(binding.webPlayer.thumbImageView)
            }

            override fun onCancelled(error: DatabaseError) {
                // On a cancelled read the thumbnail stays empty and only a short toast is shown.
                Toast.makeText(activity, "Error Loading thumbnail", Toast.LENGTH_SHORT).show()

            }
        })

    }

    private fun applyConfig() {
        val tvStreamUrl = fbRemoteConfig.getString("tv_stream_url")
        // The second argument passed to the player is an empty title.
        binding.webPlayer.setUp(tvStreamUrl, "")
    }

    /**
     * The press that makes the shared counter equal adDisplayCounter shows the interstitial and
     * does nothing else. Other presses go first to WEBPlayer.backPress.
     */
    override fun onBackPressed() {
        AdController.adCounter++
        if (AdController.adCounter == AdController.adDisplayCounter) {
            AdController.showInterAd(activity, null, 0)
        } else {
           // When the player does not take the press, MainActivity is started with the startRadio
           // extra. super.onBackPressed is never called, so this activity is not finished here.
           if (!WEBPlayer.backPress()){
               val intent = Intent(activity, MainActivity::class.java)
               intent.putExtra("startRadio", "Play Radio")
               startActivity(intent)
           }
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, including when the cast or settings screens are opened, so the
        // stream stops whenever this screen loses focus.
        WEBPlayer.releaseAllVideos()
    }


}
