/*
 * Turns a playlist link into a direct stream URL and never throws.
 */
package com.dorralia.saltfm.services.parser

import java.net.URL

object UrlParser {
    // A .pls or .m3u playlist gives the first stream it lists (File1=... or a plain line);
    // any other URL, or a playlist that can't be read, is played as it is.
    fun getUrl(url: String): String {
        // The query is dropped and case ignored, so "list.PLS?x=1" counts as a playlist; readText
        // then blocks on the network.
        val path = url.substringBefore('?').lowercase()
        if (!path.endsWith(".pls") && !path.endsWith(".m3u")) return url
        return try {
            URL(url).readText().lines().map { it.trim().replace(Regex("^File\\d+="), "") }
                .firstOrNull { it.startsWith("http") } ?: url
        } catch (e: Exception) {
            url
        }
    }
}
