// Stand-in for the radio station's server and the Firebase backend, which can't be had here: on port
// 8095 it serves radio.pls (naming /stream), /stream (silent MP3 with ICY metadata whose StreamTitle
// changes every 20 s) and each other file of stubs/station, such as <node>.json.
package station

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

private const val META_INTERVAL = 8192
private val songs = listOf("Salt Waves - Harbour Lights", "The Tides - Low Water", "Marina Blue - Evening Breeze")
private val frame = ByteArray(417).also { it[0] = -1; it[1] = -5; it[2] = -112 }

fun main() {
    start(8095)
}

fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
    executor = Executors.newCachedThreadPool()
    createContext("/") { exchange -> exchange.use { serve(it) } }
    start()
}

private fun serve(exchange: HttpExchange) {
    val host = "http://" + exchange.requestHeaders.getFirst("Host")
    val file = File("stubs/station", exchange.requestURI.path.substringAfterLast('/'))
    val body = when {
        file.name == "radio.pls" -> "[playlist]\nFile1=$host/stream\n".toByteArray()
        file.name == "stream" -> return stream(exchange, host)
        file.isFile -> file.readBytes()
        else -> return exchange.sendResponseHeaders(404, -1)
    }
    exchange.sendResponseHeaders(200, body.size.toLong())
    exchange.responseBody.write(body)
}

private fun stream(exchange: HttpExchange, host: String) {
    val withMetadata = exchange.requestHeaders.getFirst("Icy-MetaData") == "1"
    if (withMetadata) exchange.responseHeaders.add("icy-metaint", "$META_INTERVAL")
    exchange.responseHeaders.add("Content-Type", "audio/mpeg")
    // A response length of 0 makes the JDK HttpServer send this endless body with chunked transfer
    // encoding, whereas Icecast and Shoutcast servers write the stream unchunked until the
    // connection closes.
    exchange.sendResponseHeaders(200, 0)
    var sent = 0L
    while (true) {
        exchange.responseBody.write(ByteArray(META_INTERVAL) { frame[((sent + it) % frame.size).toInt()] })
        sent += META_INTERVAL
        if (withMetadata) {
            val song = songs[(System.currentTimeMillis() / 20000 % songs.size).toInt()]
            val text = "StreamTitle='$song';StreamUrl='$host/art.png';".toByteArray()
            val blocks = (text.size + 15) / 16
            exchange.responseBody.write(byteArrayOf(blocks.toByte()) + text.copyOf(blocks * 16))
        }
        exchange.responseBody.flush()
        Thread.sleep(500)
    }
}
