// Stand-in for the radio station's server and the Firebase backend, which can't be had here. It
// serves radio.pls (a playlist naming /stream), /stream (silent MP3 with ICY metadata whose
// StreamTitle changes every 20 s), art.png, and each <node>.json file of stubs/station.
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

fun main(args: Array<String>) {
    start(args.firstOrNull()?.toInt() ?: 8095)
}

fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
    executor = Executors.newCachedThreadPool()
    createContext("/") { exchange -> exchange.use { serve(it) } }
    start()
}

private fun serve(exchange: HttpExchange) {
    val host = "http://" + exchange.requestHeaders.getFirst("Host")
    val name = exchange.requestURI.path.substringAfterLast('/')
    val file = File("stubs/station", name)
    when {
        name == "radio.pls" -> reply(exchange, "[playlist]\nNumberOfEntries=1\nFile1=$host/stream\n".toByteArray())
        name == "stream" -> stream(exchange, host, exchange.requestHeaders.getFirst("Icy-MetaData") == "1")
        file.isFile -> reply(exchange, file.readBytes())
        else -> exchange.sendResponseHeaders(404, -1)
    }
}

private fun reply(exchange: HttpExchange, body: ByteArray) {
    exchange.sendResponseHeaders(200, body.size.toLong())
    exchange.responseBody.write(body)
}

private fun stream(exchange: HttpExchange, host: String, withMetadata: Boolean) {
    exchange.responseHeaders.add("Content-Type", "audio/mpeg")
    if (withMetadata) exchange.responseHeaders.add("icy-metaint", "$META_INTERVAL")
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
