// Stand-in for the lottery servers behind https://lottery.example, https://lottery.com.tw and
// https://draws.example (they can't be reached here). It answers on 127.0.0.1:443, reached through
// stubs/hosts and the build's trust store, and computes every answer from the data files in
// stubs/data and from the request.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object LotteryStubServer {
    private val dataDir = File("stubs/data")
    /** The running server, kept where every class loader of this JVM sees the same one. */
    private const val SERVER_KEY = "stubs.LotteryStubServer"

    /** The game codes with their URL keys in the analysis paths. */
    private val GAME_KEYS = mapOf("l649" to "L649", "sl638" to "SL638", "d539" to "D539", "l3d" to "L3D", "l4d" to "L4D")

    data class Draw(val game: String, val term: String, val date: String, val numbers: List<String>, val special: String, val winners: String)

    /** Starts the server once per JVM. */
    fun start() = synchronized(System.getProperties()) {
        if (System.getProperties()[SERVER_KEY] != null) return
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream("target/stub-server.p12").use { keyStore.load(it, "stubpass".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, "stubpass".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/") { exchange -> exchange.use { answer(it) } }
        https.start()
        System.getProperties()[SERVER_KEY] = https
    }

    /** Stops the server, so that the app meets a network that doesn't answer. */
    fun stop() = synchronized(System.getProperties()) {
        (System.getProperties().remove(SERVER_KEY) as? HttpsServer)?.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: ""
        val path = exchange.requestURI.path.trimStart('/')
        val query = parseQuery(exchange.requestURI.rawQuery)
        val (type, body) = try {
            route(host, path, query)
        } catch (e: NoSuchElementException) {
            null
        } ?: run {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The (content type, body) for a request, or null when nothing is there. */
    fun route(host: String, path: String, query: Map<String, String>): Pair<String, String>? = when {
        host == "lottery.example" && path == "getlottery" -> "application/json" to lotteryEcho()
        host == "lottery.com.tw" && path.endsWith("_analysis") ->
            GAME_KEYS[path.removeSuffix("_analysis")]?.let { game ->
                "application/json" to history(game, query["list"]?.toIntOrNull() ?: 30)
            }
        host == "lottery.com.tw" && path.endsWith("_show") ->
            GAME_KEYS[path.removeSuffix("_show")]?.let { game -> drawPage(game, query["dt"] ?: "")?.let { "text/html" to it } }
        host == "lottery.com.tw" && path.startsWith("help/") ->
            File(dataDir, path).takeIf { it.isFile && it.parentFile.name == "help" }?.let { "text/html" to it.readText() }
        host == "draws.example" && path == "xja_show" && query["t"] == "lototoniix" -> "text/plain" to invoice()
        host == "lottery.example" && path.isNotEmpty() && !path.contains('/') -> bigPack(path)?.let { "text/plain" to it }
        else -> null
    }

    fun draws(): List<Draw> = dataDir.resolve("draws.csv").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { line ->
            val f = line.split(",")
            Draw(f[0], f[1], f[2], f[3].split(" "), f[4], f[5])
        }

    private fun content(): JsonObject = JsonParser.parseString(dataDir.resolve("content.json").readText()).asJsonObject

    /** The home feed: the latest draw of each game with the news, media and function groups. */
    fun lotteryEcho(): String {
        val content = content()
        val games = content.getAsJsonObject("games")
        val loto = content.getAsJsonObject("loto").deepCopy()
        loto.add("system", content.get("system"))
        draws().groupBy { it.game }.forEach { (game, list) ->
            val latest = list.maxBy { it.term }
            val meta = games.getAsJsonObject(game)
            loto.add(game, JsonObject().apply {
                addProperty("id", meta.get("order").asInt)
                addProperty("date", latest.date)
                addProperty("terms", latest.term)
                addProperty("prize", meta.get("prize").asString)
                addProperty("miss", if (latest.winners == "0") "槓龜" else "${latest.winners}注")
                addProperty("number", latest.numbers.joinToString(","))
                if (latest.special.isNotEmpty()) addProperty("special", latest.special)
                addProperty("url", meta.get("url").asString)
                addProperty("con", "list")
                addProperty("lotoorder", meta.get("order").asInt)
                addProperty("type", game)
            })
        }
        return Gson().toJson(JsonObject().apply {
            add("loto", loto)
            add("store", content.get("store"))
            add("tool", content.get("tool"))
        })
    }

    /** The last [size] draws of a game, newest first. */
    fun history(game: String, size: Int): String {
        val list = JsonArray()
        draws().filter { it.game == game }.sortedByDescending { it.term }.take(size).forEach { draw ->
            list.add(JsonObject().apply {
                addProperty("term", draw.term)
                addProperty("date", draw.date)
                addProperty("num", draw.numbers.joinToString(" "))
                if (draw.special.isNotEmpty()) addProperty("num2", draw.special)
                addProperty("prize", draw.winners)
            })
        }
        return Gson().toJson(JsonObject().apply { add("lotohis", list) })
    }

    /** One draw's page, with links to the checker and, for L649, to the big pack of that term. */
    fun drawPage(game: String, term: String): String? {
        val draw = draws().firstOrNull { it.game == game && it.term == term } ?: return null
        val key = GAME_KEYS.entries.first { it.value == game }.key
        val special = if (draw.special.isEmpty()) "" else " 特別號 ${draw.special}"
        val bigPack = if (game == "L649") "<li><a href=\"http://xbigpack?term=${draw.term}\">大包牌對獎</a></li>" else ""
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>第 ${draw.term} 期 ${draw.date}</h3>" +
            "<p>${draw.numbers.joinToString(" ")}$special</p><p>頭獎 ${draw.winners} 注</p>" +
            "<ul><li><a href=\"http://x$key?term=${draw.term}\">對獎</a></li>$bigPack</ul></body></html>"
    }

    /**
     * The big pack of a term: every 6-number combination of the picked numbers, each row
     * "ket/n1/.../n6/count/prize", the count and prize filled in for combinations that win against
     * that term's L649 draw ("-" otherwise), between a head and a tail segment.
     */
    fun bigPack(term: String): String? {
        val picked = dataDir.resolve("bigpack.csv").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split(",") }
            .firstOrNull { it[0] == term }?.get(1)?.split(" ")?.sorted() ?: return null
        val draw = draws().firstOrNull { it.game == "L649" && it.term == term }
        val rows = combinations(picked, 6).mapIndexed { index, combo ->
            val prize = draw?.let { l649Prize(combo.count { n -> n in it.numbers }, it.special in combo) }
            val countAndPrize = if (prize == null) "-/-" else "1/$prize"
            "${index + 1}/${combo.joinToString("/")}/$countAndPrize"
        }
        return "@<li class=\"title\">第 $term 期 大包牌 ${picked.joinToString(" ")}</li>@" + rows.joinToString("@") + "@<li class=\"footer\">共 ${rows.size} 組</li>@"
    }

    /** The L649 prize in NT$ for a combination, or null for no prize; the top four are pool estimates. */
    private fun l649Prize(hits: Int, special: Boolean): String? = when {
        hits == 6 -> "120000000"
        hits == 5 -> if (special) "3000000" else "60000"
        hits == 4 -> if (special) "15000" else "2000"
        hits == 3 -> if (special) "1000" else "400"
        hits == 2 && special -> "400"
        else -> null
    }

    private fun combinations(items: List<String>, k: Int): List<List<String>> =
        if (k == 0) listOf(emptyList())
        else items.indices.flatMap { i -> combinations(items.drop(i + 1), k - 1).map { listOf(items[i]) + it } }

    /**
     * The invoice prize string: "...xtoniidata...d=DATA" % head html % information html % date %
     * "xfinish", where DATA is "version&row#row" and each row is
     * "year/start month/end month/claim start/claim end/colour/colour/colour/font colour@special@grand@first@additional".
     */
    fun invoice(): String {
        val periods = dataDir.resolve("invoice.csv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        val colours = listOf("c62828/ffebee/ffcdd2/white", "1565c0/e3f2fd/bbdefb/white")
        val rows = periods.take(2).mapIndexed { i, line ->
            val f = line.split(",")
            val first = f[5].split(" ").joinToString("/") { it.dropLast(3) + "[" + it.takeLast(3) + "]" }
            "${f[0]}/${f[1]}/${f[2]}/${colours[i]}@special:${f[3]}@grand:${f[4]}@first:$first@add:${f[6].replace(' ', '/')}"
        }
        val latest = periods.first().split(",")[0]
        return "http://xtoniidata.example/?d=v1&${rows.joinToString("#")}" +
            "%<div class=\"graytitle\">${latest} 期統一發票</div>" +
            "%<ul class=\"pageitem\"><!--@interstitialAd:兌獎說明@--></ul>" +
            "%$latest%xfinish"
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&")
        .filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
