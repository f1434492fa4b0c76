/*
 * Small helpers that hand work to other apps: a share chooser, store pages, plain links and an
 * install check.
 */
package com.dorralia.saltfm.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Utils {
    private const val STORE_URL = "https://play.google.com/store/apps/details?id="

    fun shareApp(activity: Activity, appName: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, appName)
        intent.putExtra(Intent.EXTRA_TEXT, "Listen to $appName: $STORE_URL${activity.packageName}")
        activity.startActivity(Intent.createChooser(intent, "Share $appName"))
    }

    /**
     * Uses this app's package name, so the store page always matches the installed build's id.
     */
    fun rateApp(activity: Activity) = openUrl(activity, STORE_URL + activity.packageName)

    fun moreApps(activity: Activity) = openUrl(activity, "https://play.google.com/store/apps/developer?id=Dorralia")

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which
     * becomes false; any installed package gives true.
     */
    fun whatsappInstalledOrNot(activity: Activity, packageName: String) = try {
        activity.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
