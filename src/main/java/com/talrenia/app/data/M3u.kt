/*
 * Streams an M3U playlist and turns each URL line into an Item placed in a live, VOD or series
 * bucket, along with per-bucket categories. #EXTINF and #EXTVLCOPT lines set a pending name,
 * attributes, user agent and referer, which the next URL line uses and then clears. detect picks
 * the kind from the URL path, the group title and the file extension. Category keys join the kind
 * and the group and keep first-seen order. After the scan, live items with no channel number get
 * their 1-based position.
 */
package com.talrenia.app.data

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale

/** Parser M3U/M3U8 — lê o arquivo linha a linha, em stream. */
object M3u {

    /**
     * Both maps are keyed by LIVE, VOD and SERIES, but items in the SERIES bucket carry kind
     * EPISODE.
     */
    data class Parsed(val cats: Map<Kind, List<Category>>, val items: Map<Kind, List<Item>>)

    private val vodExt = setOf("mp4", "mkv", "avi", "mov", "wmv", "m4v", "webm", "flv", "mpg", "mpeg")
    /**
     * Captures key="value" pairs, so a value cannot contain a double quote.
     */
    private val attrRe = Regex("([a-zA-Z0-9_-]+)=\"([^\"]*)\"")

    fun parse(f: File): Parsed {
        val items = mapOf(Kind.LIVE to ArrayList<Item>(), Kind.VOD to ArrayList<Item>(), Kind.SERIES to ArrayList<Item>())
        /**
         * Only the keys are read later; the linked map keeps categories in the order they were
         * first seen.
         */
        val catMap = LinkedHashMap<String, Kind>()
        /**
         * Counts accepted items across all buckets, so ids are 1-based and unique over the whole
         * playlist.
         */
        var n = 0
        f.bufferedReader(Charsets.UTF_8).useLines { lines ->
            var name = ""
            var attrs: Map<String, String> = emptyMap()
            var ua = ""
            var ref = ""
            for (raw in lines) {
                val line = raw.trim()
                if (line.isEmpty()) continue
                if (line.startsWith("#EXTINF", true)) {
                    // Nome após a ÚLTIMA vírgula fora de aspas —
                    // nomes com vírgula no meio não são cortados e os atributos não vazam pro nome.
                    val comma = lastCommaOutsideQuotes(line)
                    // For `#EXTINF:-1 tvg-name="A, B",Canal 1`, the comma inside quotes is skipped
                    // and the name becomes "Canal 1".
                    name = if (comma >= 0) line.substring(comma + 1).trim() else ""
                    // Attributes come only from the text before the name comma; with no comma, the
                    // whole line is scanned.
                    attrs = attrRe.findAll(line.substring(0, if (comma < 0) line.length else comma))
                        .associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                    continue
                }
                if (line.startsWith("#EXTVLCOPT", true)) {
                    val opt = line.substringAfter(':')
                    // substringAfter('=') keeps everything after the first '=', so a value that
                    // contains '=' survives intact.
                    if (opt.startsWith("http-user-agent=", true)) ua = opt.substringAfter('=')
                    if (opt.startsWith("http-referrer=", true) || opt.startsWith("http-referer=", true))
                        ref = opt.substringAfter('=')
                    continue
                }
                if (line.startsWith("#")) continue
                // URL pode trazer "|User-Agent=x&Referer=y" no fim — headers de stream.
                var url = line
                if ('|' in url) {
                    val h = url.substringAfter('|')
                    url = url.substringBefore('|')
                    h.split('&').forEach { kv ->
                        val k = kv.substringBefore('=').lowercase()
                        val v = kv.substringAfter('=', "")
                        if (k == "user-agent") ua = v
                        if (k == "referer" || k == "referrer") ref = v
                    }
                }
                // Só linha com URL de fato (esquema://) vira item; senão o nome pendente é descartado
                if (!Regex("^[a-z][a-z0-9+.-]*://", RegexOption.IGNORE_CASE).containsMatchIn(url)) {
                    name = ""; continue
                }
                // A missing or blank group-title becomes "Sem grupo".
                val group = attrs["group-title"]?.trim().orEmpty().ifBlank { "Sem grupo" }
                val kind = detect(url, group)
                val key = "$kind|$group"
                catMap.getOrPut(key) { kind }
                val item = Item(
                    id = (n + 1).toString(),
                    name = name.ifBlank { attrs["tvg-name"] ?: url.substringAfterLast('/').substringBefore('?') },
                    kind = if (kind == Kind.SERIES) Kind.EPISODE else kind,
                    url = url,
                    categoryId = key,
                    num = attrs["tvg-chno"]?.toIntOrNull() ?: 0,
                    epgId = attrs["tvg-id"].orEmpty(),
                    logo = attrs["tvg-logo"].orEmpty(),
                    ext = url.substringBefore('?').substringAfterLast('.', "").lowercase().take(5),
                    userAgent = ua,
                    referer = ref,
                )
                items.getValue(kind).add(item)
                n++
                name = ""; attrs = emptyMap(); ua = ""; ref = ""
            }
        }
        /**
         * A tvg-chno of 0 counts as missing. Live items at indexes 0 and 2 without a number get 1
         * and 3.
         */
        for (i in items.getValue(Kind.LIVE).indices) {
            val it = items.getValue(Kind.LIVE)[i]
            if (it.num == 0) items.getValue(Kind.LIVE)[i] = it.copy(num = i + 1)
        }
        val cats = HashMap<Kind, List<Category>>()
        for (k in listOf(Kind.LIVE, Kind.VOD, Kind.SERIES)) {
            val counts = items.getValue(k).groupingBy { it.categoryId }.eachCount()
            val prefix = if (k == Kind.SERIES) "SERIES|" else "$k|"
            // Each count comes from the bucket's items; a key with no items gets 0.
            cats[k] = catMap.keys.filter { it.startsWith(prefix) }.map { key ->
                Category(key, key.substringAfter('|'), k, counts[key] ?: 0)
            }
        }
        return Parsed(cats, items)
    }

    /** Índice da última vírgula que não está dentro de aspas (nomes podem conter vírgula). */
    private fun lastCommaOutsideQuotes(s: String): Int {
        // Each quote toggles the state, so an unbalanced quote hides every later comma.
        var inQuotes = false
        var last = -1
        for (i in s.indices) {
            when (s[i]) {
                '"' -> inQuotes = !inQuotes
                ',' -> if (!inQuotes) last = i
            }
        }
        return last
    }

    fun detect(url: String, group: String): Kind {
        val u = url.lowercase(); val g = group.lowercase()
        if (u.contains("/series/")) return Kind.SERIES
        if (g.contains("série") || g.contains("serie") || g.contains("temporada")) return Kind.SERIES
        if (u.contains("/movie/") || g.contains("filme") || g.contains("movie") || g.contains("vod"))
            return Kind.VOD
        val ext = u.substringBefore('?').substringAfterLast('.', "")
        return if (ext in vodExt) Kind.VOD else Kind.LIVE
    }
}
