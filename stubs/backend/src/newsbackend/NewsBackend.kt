/*
 * Stand-in for the app's news backend, which can't be had here. It serves the routes that
 * BulletInNetwork calls (GET /locales, /stories and /story/{id}) and the media files that the
 * stories' urls name, computed from a data folder read at start:
 *   locales.json  [{id, name, channel}]
 *   stories.json  [{id, story_id, locale_id, story_type, title, description, minutes_ago, url,
 *                   thumb_url, out_url, attrs, channel}]; url and thumb_url name files in media/,
 *                 and published_at is minutes_ago before the start, so the sample stays recent
 *                 (a story without minutes_ago has no published_at).
 * Channel "prod" answers prod items; "prod,draft" answers draft ones too.
 */
package newsbackend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class NewsBackend(dataDir: File, private val baseUrl: String = "https://news-backend.example") {

    private val mediaDir = File(dataDir, "media")
    private val locales = read(File(dataDir, "locales.json"))
    private val stories = read(File(dataDir, "stories.json"))
    private val startedAt = System.currentTimeMillis()

    private class BadRequest : Exception()

    /** Serves HTTPS on the loopback address with the key pair in [keyStore] (PKCS12). */
    fun start(port: Int, keyStore: File, password: String): HttpsServer {
        val keys = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(keyStore).use { load(it, password.toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keys, password.toCharArray()) }.keyManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        return HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        try {
            when {
                exchange.requestMethod != "GET" -> send(exchange, 405, "text/plain", "GET only".toByteArray())
                path == "/locales" -> sendJson(exchange, locales(channels(query)))
                path == "/stories" -> sendJson(exchange, stories(number(query, "locale_id"),
                        number(query, "time"), channels(query)))
                path.startsWith("/story/") -> story(path.removePrefix("/story/").toLongOrNull() ?: throw BadRequest(),
                        number(query, "locale_id"))?.let { sendJson(exchange, it) } ?: notFound(exchange)
                path.startsWith("/media/") -> File(mediaDir, path.removePrefix("/media/"))
                        .takeIf { it.parentFile == mediaDir && it.isFile }
                        ?.let { send(exchange, 200, "application/octet-stream", it.readBytes()) } ?: notFound(exchange)
                else -> notFound(exchange)
            }
        } catch (e: BadRequest) {
            send(exchange, 400, "text/plain", "Bad request".toByteArray())
        }
    }

    private fun locales(channels: Set<String>) = JsonArray().apply {
        locales.filter { it["channel"].asString in channels }.forEach { locale ->
            add(JsonObject().apply {
                add("id", locale["id"])
                add("name", locale["name"])
            })
        }
    }

    private fun stories(localeId: Long, time: Long, channels: Set<String>) = JsonArray().apply {
        stories.filter { it["locale_id"].asLong == localeId && it["channel"].asString in channels }
                .map { render(it) }
                .filter { story -> story["published_at"]?.let { format().parse(it.asString).time <= time } ?: true }
                .forEach { add(it) }
    }

    private fun story(id: Long, localeId: Long) =
            stories.firstOrNull { it["id"].asLong == id && it["locale_id"].asLong == localeId }?.let { render(it) }

    /** The story as the app reads it: published_at from minutes_ago, and absolute media urls. */
    private fun render(story: JsonObject) = JsonObject().apply {
        for ((key, value) in story.entrySet()) {
            when (key) {
                "locale_id" -> Unit
                "minutes_ago" -> addProperty("published_at",
                        format().format(Date(startedAt - value.asLong * 60_000)))
                "url", "thumb_url" -> addProperty(key, "$baseUrl/media/${value.asString}")
                else -> add(key, value)
            }
        }
    }

    private fun channels(query: Map<String, String>): Set<String> {
        val channels = query["channel"]?.split(",")?.toSet() ?: throw BadRequest()
        if (channels.isEmpty() || !listOf("prod", "draft").containsAll(channels)) throw BadRequest()
        return channels
    }

    private fun number(query: Map<String, String>, name: String) =
            query[name]?.toLongOrNull() ?: throw BadRequest()

    private fun parseQuery(rawQuery: String?): Map<String, String> =
            rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            } ?: emptyMap()

    private fun sendJson(exchange: HttpExchange, json: Any) =
            send(exchange, 200, "application/json; charset=utf-8", Gson().toJson(json).toByteArray())

    private fun notFound(exchange: HttpExchange) = send(exchange, 404, "text/plain", "Not found".toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)

    private fun read(file: File): List<JsonObject> =
            JsonParser().parse(file.readText()).asJsonArray.map { it.asJsonObject }
}

/** Arguments: the data folder (default stubs/backend/data) and the port (default 443). */
fun main(args: Array<String>) {
    val dataDir = File(args.getOrElse(0) { "stubs/backend/data" })
    val port = args.getOrElse(1) { "443" }.toInt()
    NewsBackend(dataDir).start(port, File(System.getProperty("news.backend.keystore")), "changeit")
    println("News backend stand-in serving ${dataDir.path} on https://news-backend.example:$port (loopback)")
}
