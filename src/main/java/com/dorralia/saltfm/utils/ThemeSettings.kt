/*
 * Saves the night-mode choice in its own preferences file and applies it app-wide through
 * AppCompatDelegate.
 */
package com.dorralia.saltfm.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

class ThemeSettings private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("theme_settings", Context.MODE_PRIVATE)

    var nightMode: Boolean
        get() = preferences.getBoolean("night_mode", false)
        set(value) = preferences.edit().putBoolean("night_mode", value).apply()

    /**
     * Setting nightMode only saves the choice; the theme changes when this is called.
     */
    fun refreshTheme() = AppCompatDelegate.setDefaultNightMode(
        if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
    )

    companion object {
        private var instance: ThemeSettings? = null

        fun getInstance(context: Context): ThemeSettings? {
            // The application context is kept, so the single instance holds no activity.
            if (instance == null) instance = ThemeSettings(context.applicationContext)
            return instance
        }
    }
}
