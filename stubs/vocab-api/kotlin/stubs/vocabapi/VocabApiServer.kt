/*
 * Stand-in (not product code): a small working replacement of the app's REST server
 * (https://vocab-api.example/, service/RetrofitService.kt), for tests and the start command, which
 * run it in-process on a free loopback port, and for running alone (main). Built on the JDK's
 * com.sun.net.httpserver and Gson only.
 *
 * It answers every endpoint of api/BookApi.kt, UserApi.kt, FinalTestApi.kt and NotificationApi.kt
 * (POST, multipart/form-data or form-urlencoded fields as extention/ServiceExtension.kt sends them)
 * from state kept in memory (Store.kt), seeded from /vocabapi/seed.json (Seed.kt). It checks the
 * x-api-key header on every call and picks the user by the x-token header, which
 * api/user/request_token gives out. GET images/<name> and media/<name> serve the placeholder files
 * under /vocabapi/ and uploaded avatars, GET qr/<user id>.png a QR code of that user's current
 * scores; answers carry them as absolute URLs on baseUrl. A final test's time limit is counted on
 * the clock given to start (the wall clock by default).
 *
 * Seeded student: username "student" (or e-mail "somchai@school.example"), password "student123".
 */
package stubs.vocabapi

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VocabApiServer private constructor(private val http: HttpServer, private val pool: ExecutorService, clock: () -> Long) {

    /** Always loopback, e.g. "http://127.0.0.1:41234/". */
    val baseUrl: String = "http://127.0.0.1:${http.address.port}/"

    private val store = Store(Seed.load(), baseUrl, clock)
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    private class Request(val token: String?, val apiKey: String?, val fields: Map<String, String>, val files: Map<String, Upload>)

    init {
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.executor = pool
        http.start()
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        try {
            when {
                ex.requestMethod == "GET" && (path.startsWith("images/") || path.startsWith("media/")) -> serveFile(ex, path)
                ex.requestMethod == "GET" && path.startsWith("qr/") -> synchronized(store) { store.scoreQr(path.removePrefix("qr/").removeSuffix(".png")) }
                    ?.let { send(ex, 200, it, "image/png") } ?: sendJson(ex, 404, store.fail("No such user: /$path"))
                !path.startsWith("api/") -> sendJson(ex, 404, store.fail("Not found: /$path"))
                ex.requestMethod != "POST" -> sendJson(ex, 405, store.fail("Use POST"))
                else -> {
                    val request = parse(ex)
                    val (code, answer) = synchronized(store) { api(path, request) }
                    sendJson(ex, code, answer)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendJson(ex, 500, store.fail("Server error: $e"))
        }
    }

    private fun api(path: String, r: Request): Pair<Int, Map<String, Any?>> {
        if (r.apiKey != store.apiKey) return 403 to store.fail("Invalid API key")
        val f = r.fields
        when (path) {
            "api/user/request_token" -> return 200 to store.requestToken(f["username"], f["password"])
            "api/user/tutorial" -> return 200 to store.tutorial()
            "api/user/add" -> return 200 to store.register(r.token, f, r.files["avatar"])
        }
        val user = store.userFor(r.token) ?: return 200 to store.fail("Invalid token, please log in again")
        return 200 to when (path) {
            "api/user/detail" -> store.detail(user)
            "api/user/update" -> store.update(user, f, r.files["avatar"])
            "api/user/update_setting" -> store.updateSetting(user, f)
            "api/scores/detail" -> store.scoreDetail(user)
            "api/scores/get_lesson_score" -> store.lessonScore(user)
            "api/books/all" -> store.books(user)
            "api/books/all_revision" -> store.booksRevision(user)
            "api/lessons/all" -> store.lessons(user, f["lesson_book_id"])
            "api/lessons/group" -> store.group(user, f["lesson_book_id"], f["lesson_group_id"])
            "api/lessons/all_revision" -> store.revisionVocab(user, f["lesson_book_id"])
            "api/lessons/update" -> store.lessonUpdate(user, f)
            "api/lessons/congratulations" -> store.congratulations(user, f["lesson_book_id"], f["lesson_group_id"])
            "api/FinalTest/all_list" -> store.finalList(user)
            "api/FinalTest/all_group" -> store.finalGroup(user, f["final_deck_id"])
            "api/FinalTest/update" -> store.finalUpdate(user, f)
            "api/Notification/all" -> store.notifications(user)
            else -> return 404 to store.fail("Unknown endpoint /$path")
        }
    }

    /** Text parts become fields (UTF-8), parts with a filename become files. */
    private fun parse(ex: HttpExchange): Request {
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val fields = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        if (type.startsWith("multipart/", ignoreCase = true)) {
            val delimiter = "--" + (Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: "")
            val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indexes match the body
            var pos = text.indexOf(delimiter)
            while (pos >= 0 && !text.startsWith("--", pos + delimiter.length)) {
                val headersStart = text.indexOf("\r\n", pos) + 2
                val headersEnd = text.indexOf("\r\n\r\n", headersStart)
                val next = text.indexOf("\r\n$delimiter", headersEnd)
                if (headersEnd < 0 || next < 0) break
                val headers = text.substring(headersStart, headersEnd)
                val name = Regex("(?<!file)name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                val content = body.copyOfRange(headersEnd + 4, next)
                if (name != null) {
                    if (filename != null) files[name] = Upload(filename, content) else fields[name] = String(content, Charsets.UTF_8)
                }
                pos = next + 2
            }
        } else {
            String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
                fields[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        return Request(ex.requestHeaders.getFirst("x-token"), ex.requestHeaders.getFirst("x-api-key"), fields, files)
    }

    private fun serveFile(ex: HttpExchange, path: String) {
        val bytes = synchronized(store) { store.uploaded(path.removePrefix("images/")) }
            ?: if (path.contains("..")) null else javaClass.getResourceAsStream("/vocabapi/$path")?.use { it.readBytes() }
        if (bytes == null) return sendJson(ex, 404, store.fail("No such file: /$path"))
        val type = when (path.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "pdf" -> "application/pdf"
            "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        send(ex, 200, bytes, type)
    }

    private fun sendJson(ex: HttpExchange, code: Int, answer: Any) =
        send(ex, code, gson.toJson(answer).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** Starts a server with fresh state from the seed; port 0 picks a free port; [clock] in milliseconds. */
        fun start(port: Int = 0, clock: () -> Long = System::currentTimeMillis): VocabApiServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val pool = Executors.newFixedThreadPool(4) { Thread(it, "vocab-api").apply { isDaemon = true } }
            return VocabApiServer(http, pool, clock)
        }

        /** Runs alone: `VocabApiServer [port]` (default 8080); stops with the process. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("vocab-api stand-in listening at ${server.baseUrl}")
            println("seeded student: username student, password student123")
        }
    }
}
