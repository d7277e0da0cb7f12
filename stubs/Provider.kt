// Stands in for an IPTV provider: an Xtream Codes compatible HTTP server on 127.0.0.1 answering player_api.php
// (account, categories, streams, vod/series info, short EPG, report_broken), get.php (M3U of the same catalogue),
// /list.m3u (a plain list with per-entry User-Agents) and the /live, /movie, /series streams, all computed from
// stubs/catalogue.json; media are made in code (Media.kt). Alone: `stubs.ProviderKt [port]` (README, "Running it here").
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater
import org.json.JSONArray
import org.json.JSONObject

class Provider(port: Int = 0, catalogue: File = File("stubs/catalogue.json")) {
    private val c = JSONObject(catalogue.readText())
    val user: String = c.getString("user")
    val pass: String = c.getString("pass")
    /** stream_id of every report_broken call, in order. */
    val reported = CopyOnWriteArrayList<String>()
    /** "path User-Agent" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private val now get() = System.currentTimeMillis() / 1000
    private val channels = objs("channels")
    private val movies = objs("movies")
    private val series = objs("series")
    private val hlsSeq = ConcurrentHashMap<String, Int>()
    private val vod = ConcurrentHashMap<Int, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "provider").apply { isDaemon = true } }
        createContext("/") { ex -> try { handle(ex) } catch (_: IOException) { } finally { ex.close() } }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    private fun objs(key: String) = c.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    private fun JSONObject.id() = getString("id")
    private fun added(o: JSONObject) = (now - o.optLong("days_ago") * 86400).toString()
    private fun logo(id: String) = "$url/logo/$id.png"
    /** Episodes of a series as (id, season, number, title); ids are series id + season + number. */
    private fun episodes(s: JSONObject) = s.getJSONObject("seasons").let { ss ->
        ss.keys().asSequence().flatMap { k -> ss.getJSONArray(k).let { a -> (0 until a.length()).map { Ep("${s.id()}$k${it + 1}", k.toInt(), it + 1, a.getString(it)) } } }.toList()
    }
    private data class Ep(val id: String, val season: Int, val num: Int, val title: String)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests += "$path ${ex.requestHeaders.getFirst("User-Agent")}"
        val ok = q["username"] == user && q["password"] == pass
        val p = path.trim('/').split('/')
        when {
            path == "/player_api.php" -> send(ex, 200, "application/json",
                (if (ok) api(q) else JSONObject().put("user_info", JSONObject().put("auth", 0))).toString())
            path == "/get.php" -> if (ok) send(ex, 200, "audio/x-mpegurl", m3u(if (q["output"] in setOf("m3u8", "hls")) "m3u8" else "ts"))
                else send(ex, 401, "text/plain", "Unauthorized")
            path == "/list.m3u" -> send(ex, 200, "audio/x-mpegurl", plainList())
            p.size == 2 && p[0] == "logo" -> send(ex, 200, "image/png", png(p[1].hashCode()))
            p.size >= 4 && p[0] in setOf("live", "movie", "series") && p[1] == user && p[2] == pass -> stream(ex, p)
            else -> send(ex, 404, "text/plain", "Not found")
        }
    }

    private fun api(q: Map<String, String>): Any = when (q["action"]) {
        // The account reply fills in several fields with fixed values instead of an account's own:
        // created_at is always 100 days back (8640000 seconds), active_cons is always "0" and the
        // timezone is always America/Sao_Paulo. exp_date is now plus the catalogue's days_left in
        // days.
        null, "" -> c.getJSONObject("account").let { a -> JSONObject()
            .put("user_info", JSONObject().put("auth", 1).put("username", user).put("password", pass)
                .put("status", a.getString("status")).put("message", a.getString("message"))
                .put("exp_date", (now + a.getLong("days_left") * 86400).toString()).put("created_at", (now - 8640000).toString())
                .put("max_connections", a.getInt("max_connections").toString()).put("active_cons", "0"))
            .put("server_info", JSONObject().put("url", "127.0.0.1").put("port", url.substringAfterLast(':'))
                .put("server_protocol", "http").put("timestamp_now", now).put("timezone", "America/Sao_Paulo")) }
        "get_live_categories" -> cats("live_categories")
        "get_vod_categories" -> cats("vod_categories")
        "get_series_categories" -> cats("series_categories")
        "get_live_streams" -> JSONArray(channels.filter { q["category_id"].let { k -> k == null || k == it.getString("cat") } }.map {
            // tv_archive is 0 for every channel, so no channel in this stub offers catch-up.
            JSONObject().put("num", channels.indexOf(it) + 1).put("name", it.getString("name")).put("stream_type", "live")
                .put("stream_id", it.id().toInt()).put("stream_icon", logo(it.id())).put("epg_channel_id", "${it.id()}.br")
                .put("added", added(it)).put("category_id", it.getString("cat")).put("tv_archive", 0)
        })
        "get_vod_streams" -> JSONArray(movies.filter { q["category_id"].let { k -> k == null || k == it.getString("cat") } }.map {
            JSONObject().put("num", movies.indexOf(it) + 1).put("name", it.getString("name")).put("stream_type", "movie")
                .put("stream_id", it.id().toInt()).put("stream_icon", logo(it.id())).put("rating", it.getString("rating"))
                .put("year", it.getString("year")).put("added", added(it)).put("category_id", it.getString("cat"))
                .put("container_extension", it.getString("ext"))
        })
        "get_series" -> JSONArray(series.filter { q["category_id"].let { k -> k == null || k == it.getString("cat") } }.map {
            JSONObject().put("num", series.indexOf(it) + 1).put("name", it.getString("name")).put("series_id", it.id().toInt())
                .put("cover", logo(it.id())).put("plot", it.getString("plot")).put("genre", it.getString("genre"))
                .put("releaseDate", "${it.getString("year")}-03-01").put("last_modified", added(it))
                .put("rating", it.getString("rating")).put("backdrop_path", JSONArray().put(logo("b" + it.id())))
                .put("category_id", it.getString("cat"))
        })
        "get_vod_info" -> movies.find { it.id() == q["vod_id"] }?.let {
            JSONObject().put("info", info(it).put("duration_secs", it.getInt("secs"))
                .put("duration", "00:00:%02d".format(it.getInt("secs"))).put("youtube_trailer", ""))
                .put("movie_data", JSONObject().put("stream_id", it.id().toInt()).put("name", it.getString("name"))
                    .put("added", added(it)).put("category_id", it.getString("cat")).put("container_extension", it.getString("ext")))
        } ?: JSONObject().put("info", JSONArray()).put("movie_data", JSONArray())
        "get_series_info" -> series.find { it.id() == q["series_id"] }?.let { s ->
            val eps = episodes(s)
            val bySeason = JSONObject()
            eps.groupBy { it.season }.forEach { (n, list) ->
                bySeason.put(n.toString(), JSONArray(list.map { e ->
                    JSONObject().put("id", e.id).put("episode_num", e.num).put("title", e.title).put("container_extension", "mp4")
                        .put("season", e.season).put("info", JSONObject().put("movie_image", logo(e.id))
                            .put("plot", "${s.getString("name")}: ${e.title}.").put("duration_secs", c.getInt("episode_secs"))
                            .put("rating", s.getString("rating")))
                }))
            }
            JSONObject().put("seasons", JSONArray(eps.map { it.season }.distinct().map { n ->
                JSONObject().put("season_number", n).put("name", "Temporada $n").put("episode_count", eps.count { it.season == n })
            })).put("info", info(s).put("name", s.getString("name")).put("cover", logo(s.id()))).put("episodes", bySeason)
        } ?: JSONObject().put("seasons", JSONArray()).put("info", JSONArray()).put("episodes", JSONArray())
        "get_short_epg" -> JSONObject().put("epg_listings", JSONArray(channels.find { it.id() == q["stream_id"] }?.let { ch ->
            // half-hour programmes from one hour ago, cycling through the channel's shows
            val shows = ch.getJSONArray("shows")
            // The guide is made up rather than stored: slots start on half-hour boundaries one
            // hour back, and a slot's show is chosen by its start time. For example, with now =
            // 10000, first = 5400, so slot 0 is show (5400 / 1800) % shows = 3 % shows.
            val first = now / 1800 * 1800 - 3600
            (0 until (q["limit"]?.toIntOrNull() ?: 4)).map { i ->
                val start = first + i * 1800
                val title = shows.getString(((start / 1800) % shows.length()).toInt())
                JSONObject().put("id", "${ch.id()}$i").put("epg_id", "${ch.id()}.br").put("channel_id", "${ch.id()}.br")
                    .put("title", b64(title)).put("description", b64("$title em ${ch.getString("name")}."))
                    .put("start_timestamp", start.toString()).put("stop_timestamp", (start + 1800).toString())
            }
        } ?: emptyList<JSONObject>()))
        "report_broken" -> { reported += q["stream_id"] ?: ""; JSONObject().put("result", true) }
        else -> JSONArray()
    }

    private fun cats(key: String) = JSONArray(objs(key).map { JSONObject().put("category_id", it.id()).put("category_name", it.getString("name")).put("parent_id", 0) })
    /**
     * Director, cast and the March 1 release day are the same for every movie and series.
     */
    private fun info(o: JSONObject) = JSONObject().put("movie_image", logo(o.id())).put("plot", o.getString("plot"))
        .put("genre", o.getString("genre")).put("releasedate", "${o.getString("year")}-03-01").put("rating", o.getString("rating"))
        .put("director", "Ana Souza").put("cast", "João Lima, Maria Prado").put("backdrop_path", JSONArray().put(logo("b" + o.id())))
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
    private fun catName(key: String, id: String) = objs(key).first { it.id() == id }.getString("name")

    /** get.php: the whole catalogue as M3U Plus; live streams in the asked format. */
    private fun m3u(liveExt: String) = buildString {
        append("#EXTM3U\n")
        for (ch in channels) append("#EXTINF:-1 tvg-id=\"${ch.id()}.br\" tvg-name=\"${ch.getString("name")}\" tvg-logo=\"${logo(ch.id())}\" group-title=\"${catName("live_categories", ch.getString("cat"))}\",${ch.getString("name")}\n$url/live/$user/$pass/${ch.id()}.$liveExt\n")
        for (m in movies) append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"${m.getString("name")}\" tvg-logo=\"${logo(m.id())}\" group-title=\"${catName("vod_categories", m.getString("cat"))}\",${m.getString("name")}\n$url/movie/$user/$pass/${m.id()}.${m.getString("ext")}\n")
        for (s in series) for (e in episodes(s)) {
            val name = "${s.getString("name")} S%02d E%02d".format(e.season, e.num)
            append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"$name\" tvg-logo=\"${logo(s.id())}\" group-title=\"${catName("series_categories", s.getString("cat"))}\",$name\n$url/series/$user/$pass/${e.id}.mp4\n")
        }
    }

    /** /list.m3u: the live channels as HLS and the first movie; the first channel carries its User-Agent in
     *  #EXTVLCOPT, the second after "|User-Agent=", the others none. */
    private fun plainList() = buildString {
        val ua = c.getString("list_user_agent")
        append("#EXTM3U\n")
        channels.forEachIndexed { i, ch ->
            append("#EXTINF:-1 tvg-id=\"${ch.id()}.br\" tvg-logo=\"${logo(ch.id())}\" group-title=\"${catName("live_categories", ch.getString("cat"))}\",${ch.getString("name")}\n")
            if (i == 0) append("#EXTVLCOPT:http-user-agent=$ua\n")
            append("$url/live/$user/$pass/${ch.id()}.m3u8${if (i == 1) "|User-Agent=$ua" else ""}\n")
        }
        movies.first().let { append("#EXTINF:-1 tvg-logo=\"${logo(it.id())}\" group-title=\"Filmes\",${it.getString("name")}\n$url/movie/$user/$pass/${it.id()}.${it.getString("ext")}\n") }
    }

    private fun stream(ex: HttpExchange, p: List<String>) {
        val id = p[3].substringBefore('.')
        val ext = p.last().substringAfter('.', "")
        val secs = when (p[0]) {
            "live" -> when {
                // Channels flagged broken in the catalogue answer 404 for the playlist, the
                // segments and the TS alike.
                channels.none { it.id() == id && !it.optBoolean("broken") } -> null
                // /live/u/p/ID/N.ts: the 2-second HLS segment N
                p.size == 5 -> return send(ex, 200, "video/mp2t", Media.ts(2 * Media.FPS, (p[4].substringBefore('.').toIntOrNull() ?: 0) * 2 * Media.FPS))
                // live HLS: each fetch slides the six-segment window by one, never ENDLIST
                ext == "m3u8" -> return hlsSeq.merge(id, 1, Int::plus)!!.let { seq ->
                    send(ex, 200, "application/vnd.apple.mpegurl", buildString {
                        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:$seq\n")
                        for (n in seq until seq + 6) append("#EXTINF:2.0,\n$id/$n.ts\n")
                    })
                }
                // live TS: ten minutes with a length (an endless one, of unknown length, "ends" at once in a
                // player without codecs, as under Robolectric)
                ext == "ts" -> 600
                else -> null
            }
            "movie" -> movies.find { it.id() == id }?.getInt("secs")
            else -> c.getInt("episode_secs").takeIf { series.any { s -> episodes(s).any { it.id == id } } }
        } ?: return send(ex, 404, "text/plain", "Not found")
        // Every movie, episode or live TS of the same length gets the same cached bytes, because
        // the cache is keyed by length in seconds.
        val body = vod.getOrPut(secs) { Media.ts(secs * Media.FPS) }
        // byte ranges, for seeking and resuming
        val r = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        ex.responseHeaders["Accept-Ranges"] = "bytes"
        if (r == null) return send(ex, 200, "video/mp2t", body)
        val from = r.groupValues[1].toInt()
        val to = minOf(r.groupValues[2].toIntOrNull() ?: body.size - 1, body.size - 1)
        if (from > to) return send(ex, 416, "text/plain", "Range Not Satisfiable")
        ex.responseHeaders["Content-Range"] = "bytes $from-$to/${body.size}"
        send(ex, 206, "video/mp2t", body.copyOfRange(from, to + 1))
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: Any) {
        val b = if (body is ByteArray) body else body.toString().toByteArray()
        ex.responseHeaders["Content-Type"] = type
        ex.sendResponseHeaders(code, b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }

    /** A 60x90 PNG of one colour (the seed picks it): logos, posters and backdrops. */
    private fun png(seed: Int): ByteArray {
        val w = 60; val h = 90
        val row = byteArrayOf(0) + ByteArray(w * 3) { (seed shr (8 * (it % 3)) or 0x40).toByte() }
        val raw = ByteArrayOutputStream().apply { repeat(h) { write(row) } }.toByteArray()
        val z = Deflater().run { setInput(raw); finish(); val buf = ByteArray(raw.size + 64); buf.copyOf(deflate(buf)) }
        fun chunk(type: String, d: ByteArray) = ByteArrayOutputStream().apply {
            val td = type.toByteArray() + d
            write(java.nio.ByteBuffer.allocate(4).putInt(d.size).array()); write(td)
            write(java.nio.ByteBuffer.allocate(4).putInt(CRC32().apply { update(td) }.value.toInt()).array())
        }.toByteArray()
        val ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array()
        return byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10) +
            chunk("IHDR", ihdr) + chunk("IDAT", z) + chunk("IEND", ByteArray(0))
    }
}

/** Runs the provider alone: port from the first argument (default 8099) until the process is stopped. */
fun main(args: Array<String>) {
    val p = Provider(args.firstOrNull()?.toIntOrNull() ?: 8099)
    println("Provider: ${p.url}  user ${p.user}  password ${p.pass}  (M3U: ${p.url}/get.php?username=${p.user}&password=${p.pass}&type=m3u_plus, plain list: ${p.url}/list.m3u)")
    Thread.currentThread().join()
}
