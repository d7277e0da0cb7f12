/*
 * Wraps an Xtream Codes server's player API, building player_api.php and stream URLs from the
 * server address and the URL-encoded user and password. It turns category, stream, movie, series
 * and EPG replies into Category, Item, Details, SeriesData and Program values. Catalogue lists are
 * fetched through Http.fetchFile with a cache lifetime and read token by token with JsonReader.
 * Each object is flattened to a string map and then mapped by toItem according to Kind. account()
 * stores in the shared Http.apiUa the first user agent whose reply began with "{".
 */
package com.talrenia.app.data

import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** Cliente Xtream Codes. API enxuta com leitura streaming (catálogos grandes sem OOM). */
class Xtream(val server: String, val user: String, val pass: String) {

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    private fun base() = "$server/player_api.php?username=${enc(user)}&password=${enc(pass)}"
    /**
     * extra is appended as is, so callers must start it with "&" and encode any values themselves.
     */
    fun api(action: String, extra: String = "") = "${base()}&action=$action$extra"

    /** Autentica. Tenta a UA de API e, se recusado, outras UAs de player. */
    fun account(): Account {
        var obj: JSONObject? = null
        var lastErr: Exception? = null
        // The stored apiUa is tried first; distinct drops it from UA_LIST if it also appears
        // there, keeping the order.
        for (ua in (listOf(Http.apiUa) + Http.UA_LIST).distinct()) {
            try {
                val body = Http.text(base(), timeout = 20, ua = ua).trim()
                // A reply that is not a JSON object counts as a failure, so the next user agent is
                // tried.
                if (!body.startsWith("{")) throw IOException("NOT_JSON")
                obj = JSONObject(body)
                // Only the user agent that produced parsable JSON is saved, and break stops the
                // loop at the first success.
                Http.apiUa = ua
                break
            } catch (e: Exception) {
                lastErr = e
            }
        }
        // When every user agent failed, the last error's message decides the text: anything
        // mentioning JSON becomes the login-refused message, and a blank message becomes the
        // no-response one.
        val json = obj ?: run {
            val msg = lastErr?.message ?: ""
            throw IOException(
                if (msg == "NOT_JSON" || msg.contains("JSON")) "A provedora não aceitou o login por servidor, usuário e senha."
                else msg.ifBlank { "A provedora não respondeu." }
            )
        }
        val info = json.optJSONObject("user_info") ?: throw IOException("A provedora não aceitou o login por servidor, usuário e senha.")
        // auth defaults to 1 when absent, so only an explicit 0 is treated as wrong credentials.
        if (info.optInt("auth", 1) == 0) throw IOException(info.optString("message").ifBlank { "Usuário ou senha incorretos" })
        return Account(
            status = info.optString("status"),
            expires = info.optString("exp_date").toLongOrNull() ?: 0,
            maxConnections = info.optString("max_connections").toIntOrNull() ?: 0,
            activeConnections = info.optString("active_cons").toIntOrNull() ?: 0,
            message = info.optString("message")
        )
    }

    fun categories(kind: Kind): List<Category> {
        // Any kind other than LIVE or VOD, EPISODE included, requests series categories.
        val action = when (kind) {
            Kind.LIVE -> "get_live_categories"
            Kind.VOD -> "get_vod_categories"
            else -> "get_series_categories"
        }
        val file = Http.fetchFile(api(action), ttl = 6 * 3600)
        // A malformed or non-array body yields an empty list instead of throwing.
        val arr = runCatching { JSONArray(file.readText()) }.getOrElse { JSONArray() }
        val list = ArrayList<Category>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            list += Category(o.optString("category_id"), o.optString("category_name").trim(), kind)
        }
        return list
    }

    fun items(kind: Kind, categoryId: String?, ttl: Long = 3 * 3600L): List<Item> {
        val action = when (kind) {
            Kind.LIVE -> "get_live_streams"
            Kind.VOD -> "get_vod_streams"
            else -> "get_series"
        }
        // A null or empty categoryId requests the whole catalogue of that kind.
        val extra = if (!categoryId.isNullOrEmpty()) "&category_id=${enc(categoryId)}" else ""
        return parseList(Http.fetchFile(api(action, extra), ttl = ttl), kind)
    }

    /** Parser streaming: não monta catálogos gigantes inteiros na memória. */
    private fun parseList(f: File, kind: Kind): List<Item> {
        val out = ArrayList<Item>()
        f.bufferedReader().use { reader ->
            val r = JsonReader(reader)
            // Lenient mode lets the reader accept slightly malformed JSON from the server.
            r.isLenient = true
            // This return leaves parseList from inside the inline use block, which still closes
            // the reader; a top-level object, such as an error reply, gives an empty list.
            if (r.peek() != JsonToken.BEGIN_ARRAY) return out
            r.beginArray()
            while (r.hasNext()) {
                // Entries that are not objects are skipped whole, keeping the reader aligned.
                if (r.peek() != JsonToken.BEGIN_OBJECT) { r.skipValue(); continue }
                val m = HashMap<String, String>(24)
                r.beginObject()
                while (r.hasNext()) {
                    val name = r.nextName()
                    // Every value is flattened to a string; a repeated key keeps its last value.
                    m[name] = readStr(r)
                }
                r.endObject()
                // toItem returns null when the id key is missing, and that entry is dropped.
                toItem(m, kind)?.let { out += it }
            }
            r.endArray()
        }
        return out
    }

    /** Lê qualquer valor JSON como String (aceita strings, números, bool e listas). */
    private fun readStr(r: JsonReader): String {
        // Numbers come back in their text form, so 12 and "12" both give "12". Objects are skipped
        // and become "".
        return when (r.peek()) {
            JsonToken.STRING, JsonToken.NUMBER -> r.nextString()
            JsonToken.BOOLEAN -> r.nextBoolean().toString()
            JsonToken.NULL -> { r.nextNull(); "" }
            // An array collapses to its first non-empty element, yet all elements are still read;
            // for example, ["", "a.jpg", "b.jpg"] gives "a.jpg".
            JsonToken.BEGIN_ARRAY -> {
                var first = ""
                r.beginArray()
                while (r.hasNext()) {
                    val v = readStr(r)
                    if (first.isEmpty()) first = v
                }
                r.endArray()
                first
            }
            else -> { r.skipValue(); "" }
        }
    }

    fun liveUrl(id: String, ext: String) = "$server/live/${enc(user)}/${enc(pass)}/$id.$ext"
    /**
     * A blank extension falls back to mp4; the id and extension are not encoded.
     */
    fun vodUrl(id: String, ext: String) = "$server/movie/${enc(user)}/${enc(pass)}/$id.${ext.ifBlank { "mp4" }}"
    fun episodeUrl(id: String, ext: String) = "$server/series/${enc(user)}/${enc(pass)}/$id.${ext.ifBlank { "mp4" }}"

    private fun toItem(m: Map<String, String>, kind: Kind): Item? = when (kind) {
        Kind.LIVE -> {
            val id = m["stream_id"] ?: return null
            // Live channels get two playback URLs, .m3u8 and then .ts, and a missing name falls
            // back to title.
            Item(id, (m["name"] ?: m["title"] ?: "").trim(), kind, m["stream_icon"] ?: "", liveUrl(id, "m3u8"), liveUrl(id, "ts"), (m["category_id"] ?: ""), num = m["num"]?.toIntOrNull() ?: 0, epgId = m["epg_channel_id"] ?: "", added = m["added"]?.toLongOrNull() ?: 0, ext = "m3u8")
        }
        Kind.VOD -> {
            val id = m["stream_id"] ?: return null
            val ext = (m["container_extension"] ?: "").ifBlank { "mp4" }
            val name = (m["name"] ?: m["title"] ?: "").trim()
            // The year comes from the date fields first, or else from the title; for example,
            // "Filme (2019)" gives "2019".
            val year = yearOf(m["year"] ?: m["releaseDate"] ?: m["release_date"]).ifBlank { yearOf(name) }
            Item(id, name, kind, m["stream_icon"] ?: "", vodUrl(id, ext), added = m["added"]?.toLongOrNull() ?: 0, ext = ext, categoryId = (m["category_id"] ?: ""), num = m["num"]?.toIntOrNull() ?: 0, rating = cleanRating(m["rating"]), year = year)
        }
        else -> {
            // Series carry no playback URL, and their added value comes from last_modified.
            val id = m["series_id"] ?: return null
            val name = (m["name"] ?: m["title"] ?: "").trim()
            val year = yearOf(m["year"] ?: m["releaseDate"] ?: m["release_date"]).ifBlank { yearOf(name) }
            Item(id, name, Kind.SERIES, m["cover"] ?: "", categoryId = (m["category_id"] ?: ""), rating = cleanRating(m["rating"]), year = year, added = m["last_modified"]?.toLongOrNull() ?: 0, plot = m["plot"] ?: "", backdrop = m["backdrop_path"] ?: "")
        }
    }

    /** Detalhes do filme. */
    fun vodDetails(id: String): Details {
        // Unlike categories, an invalid body makes JSONObject throw to the caller.
        val obj = JSONObject(Http.fetchFile(api("get_vod_info", "&vod_id=${enc(id)}"), ttl = 24 * 3600).readText())
        val info = obj.optJSONObject("info") ?: JSONObject()
        return detailsOf(info)
    }

    /** Séries: detalhes + temporadas com episódios. */
    fun series(id: String): SeriesData {
        val raw = Http.fetchFile(api("get_series_info", "&series_id=${enc(id)}"), ttl = 6 * 3600).readText()
        val obj = JSONObject(raw)
        val details = detailsOf(obj.optJSONObject("info") ?: JSONObject())
        val seasons = ArrayList<Season>()
        val episodesNode = obj.opt("episodes")
        val byKey = LinkedHashMap<Int, JSONArray>()
        // episodes may be an object keyed by season number or a plain array, where index i becomes
        // season i + 1. Non-numeric keys all map to season 0, so later ones replace earlier ones.
        when (episodesNode) {
            is JSONObject -> {
                val keys = episodesNode.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    val arr = episodesNode.optJSONArray(k) ?: continue
                    byKey[k.toIntOrNull() ?: 0] = arr
                }
            }
            is JSONArray -> for (i in 0 until episodesNode.length()) {
                val arr = episodesNode.optJSONArray(i) ?: continue
                byKey[i + 1] = arr
            }
        }
        // toSortedMap orders the seasons ascending whatever the key order in the JSON.
        for ((seasonNum, arr) in byKey.toSortedMap()) {
            val eps = ArrayList<Item>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val info = o.optJSONObject("info") ?: JSONObject()
                val eid = o.optString("id")
                val ext = o.optString("container_extension").ifBlank { "mp4" }
                // An episode's own season field overrides the map key, and a missing episode_num
                // falls back to its 1-based position.
                val s = o.optString("season").toIntOrNull() ?: seasonNum
                val n = o.optString("episode_num").toIntOrNull() ?: (i + 1)
                val title = o.optString("title").ifBlank { "Episódio $n" }
                // The thumbnail falls back to the series backdrop, then to its poster.
                eps += Item(eid, title, Kind.EPISODE, info.optString("movie_image").ifBlank { details.backdrop.ifBlank { details.poster } }, episodeUrl(eid, ext), plot = info.optString("plot"), ext = ext, seriesId = id, season = s, episode = n, durationSecs = info.optString("duration_secs").toLongOrNull() ?: 0, rating = cleanRating(info.optString("rating")))
            }
            // Seasons without any valid episode are left out, and episodes are ordered by number.
            if (eps.isNotEmpty()) seasons += Season(seasonNum, eps.sortedBy { it.episode })
        }
        return SeriesData(details, seasons)
    }

    private fun detailsOf(info: JSONObject): Details {
        // backdrop_path may be an array, of which the first non-blank entry is taken, or a single
        // string.
        val backdrop = when (val b = info.opt("backdrop_path")) {
            is JSONArray -> (0 until b.length()).map { b.optString(it) }.firstOrNull { it.isNotBlank() } ?: ""
            is String -> b
            else -> ""
        }
        return Details(
            plot = info.optString("plot").ifBlank { info.optString("description") },
            genre = info.optString("genre"),
            year = yearOf(listOf(info.optString("releasedate"), info.optString("releaseDate"), info.optString("release_date"), info.optString("year")).firstOrNull { it.isNotBlank() }),
            duration = info.optString("duration"),
            rating = cleanRating(info.optString("rating")),
            director = info.optString("director"),
            cast = info.optString("cast").ifBlank { info.optString("actors") },
            backdrop = backdrop,
            poster = info.optString("movie_image").ifBlank { info.optString("cover") },
            trailer = info.optString("youtube_trailer")
        )
    }

    /** EPG de um canal (programação). */
    fun shortEpg(streamId: String, limit: Int = 12): List<Program> {
        // EPG is read directly, not through the file cache, with a short timeout.
        val obj = JSONObject(Http.text(api("get_short_epg", "&stream_id=${enc(streamId)}&limit=$limit"), timeout = 10))
        val arr = obj.optJSONArray("epg_listings") ?: return emptyList()
        val out = ArrayList<Program>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Listings without parsable start or stop timestamps are skipped.
            val s = o.optString("start_timestamp").toLongOrNull() ?: continue
            val e = o.optString("stop_timestamp").toLongOrNull() ?: continue
            // Title and description arrive base64-encoded and are decoded by b64.
            out += Program(b64(o.optString("title")), s, e, b64(o.optString("description")))
        }
        return out.sortedBy { it.start }
    }

    /**
     * Errors are swallowed, since the report's result is not used.
     */
    fun reportBroken(streamId: String) { runCatching { Http.text(api("report_broken", "&stream_id=${enc(streamId)}"), timeout = 8) } }

    companion object {
        /**
         * If decoding throws, the original string is returned unchanged.
         */
        fun b64(s: String): String = runCatching { String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8).trim() }.getOrDefault(s)

        fun cleanRating(r: String?): String {
            // A comma decimal is accepted, so "7,5" becomes 7.5; unparsable input gives "".
            val v = r?.trim()?.replace(",", ".")?.toDoubleOrNull() ?: return ""
            if (v <= 0) return ""
            // Values above 10 are taken as a 0–100 scale: 85 gives "8.5", and 7 gives "7.0".
            return String.format(Locale.US, "%.1f", if (v > 10) v / 10.0 else v)
        }

        /**
         * Matches the first year from 1900 to 2099 that is not part of a longer run of digits:
         * "Ano 2021" gives "2021", while "12019" gives "".
         */
        fun yearOf(s: String?): String = Regex("""(?<!\d)(19|20)\d{2}(?!\d)""").find(s ?: "")?.value ?: ""
    }
}
