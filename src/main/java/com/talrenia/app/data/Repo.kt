/*
 * Holds the active profile and routes every catalogue request either to an Xtream client or to a
 * parsed M3U list, caching the results in memory. Calling use switches the source and empties
 * every cache, so later reads fetch again. Categories and items are cached by kind and category
 * key, EPG entries expire after ten minutes, and details and series are cached by item id. Search,
 * recent and top-rated lists are built from all(kind). User-hidden categories and reported
 * channels are read from Store and filtered out on each call.
 */
package com.talrenia.app.data

import java.text.Normalizer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object Repo {

    /**
     * Volatile so that readers on other threads see the latest assignment; only use changes it.
     */
    @Volatile
    var profile: Profile? = null
        private set
    /**
     * Parsed M3U list, loaded lazily by m3uData and dropped by use and clearMemory.
     */
    private var m3u: M3u.Parsed? = null
    private var xtream: Xtream? = null

    private val catCache = ConcurrentHashMap<Kind, List<Category>>()
    private val itemCache = ConcurrentHashMap<String, List<Item>>()
    /**
     * Maps a channel id to its fetch time in milliseconds and the programme list.
     */
    private val epgCache = ConcurrentHashMap<String, Pair<Long, List<Program>>>()
    private val detCache = ConcurrentHashMap<String, Details>()
    private val serCache = ConcurrentHashMap<String, SeriesData>()
    /**
     * Serialises M3U loading so that concurrent first calls wait for one download and parse.
     */
    private val m3uLock = Mutex()

    fun use(p: Profile?) {
        // Equality check, so passing an equal profile again keeps all caches.
        if (p == profile) return
        profile = p
        xtream = if (p != null && p.isXtream) Xtream(p.server, p.user, p.pass) else null
        // User-Agent personalizável por perfil
        Http.apiUa = p?.let {
            // A blank stored user agent counts as unset and falls back to the default below.
            Store.uaFor(it.id).takeIf { ua -> ua.isNotBlank() }
        } ?: "TalreNia/1.0 (Linux; Android) ExoPlayerLib VLC/3.0"
        m3u = null
        clearMemory()
    }

    fun clearMemory() {
        catCache.clear(); itemCache.clear(); epgCache.clear()
        detCache.clear(); serCache.clear(); m3u = null
    }

    val isXtream get() = xtream != null
    fun xtream() = xtream

    /**
     * Returns the held parse if present; otherwise it downloads the profile's list URL, parses it
     * and keeps it. It throws IllegalStateException when there is no profile or list URL.
     */
    private suspend fun m3uData(): M3u.Parsed = m3uLock.withLock {
        m3u ?: withContext(Dispatchers.IO) {
            val url = profile?.m3u ?: throw IllegalStateException("Nenhuma lista")
            M3u.parse(Http.fetchFile(url, 43200))
        }.also { m3u = it }
    }

    suspend fun categories(kind: Kind): List<Category> {
        catCache[kind]?.let { return it }
        val list = withContext(Dispatchers.IO) {
            val x = xtream
            // M3U categories are grouped by kind; a kind with no entry yields an empty list.
            if (x != null) x.categories(kind) else m3uData().cats[kind].orEmpty()
        }
        catCache[kind] = list
        return list
    }

    suspend fun visibleCategories(kind: Kind): List<Category> {
        val hidden = Store.hiddenCats()
        // Hidden entries are stored as "KIND:id" strings, e.g. "LIVE:12".
        return categories(kind).filter { "${kind.name}:${it.id}" !in hidden }
    }

    suspend fun items(kind: Kind, catId: String?): List<Item> {
        // Example: LIVE with category 5 gives "LIVE|5", and a null category gives "LIVE|*".
        val key = "$kind|${catId ?: "*"}"
        // The cache holds unfiltered lists and bad channels are removed on every read, so a newly
        // marked channel disappears without a refetch.
        itemCache[key]?.let { return filterBad(it) }
        val list = withContext(Dispatchers.IO) {
            val x = xtream
            if (x != null) {
                // Sem categoria: todos os itens do tipo
                if (catId == null) x.items(kind, null, 21600)
                else x.items(kind, catId)
            } else {
                val all = m3uData().items[kind].orEmpty()
                if (catId == null) all else all.filter { it.categoryId == catId }
            }
        }
        itemCache[key] = list
        return filterBad(list)
    }

    suspend fun all(kind: Kind): List<Item> = items(kind, null)

    private fun filterBad(list: List<Item>): List<Item> {
        val bad = Store.badChannels()
        if (bad.isEmpty()) return list
        return list.filter { it.key !in bad }
    }

    fun norm(s: String) =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

    /** Busca unificada por palavras parciais. */
    suspend fun search(q: String): Map<Kind, List<Item>> = withContext(Dispatchers.Default) {
        // Example: "Café  Noir" becomes ["cafe", "noir"], because accents are stripped and empty
        // pieces dropped.
        val words = norm(q).split(' ').filter { it.isNotBlank() }
        if (words.isEmpty()) return@withContext emptyMap()
        val out = linkedMapOf<Kind, List<Item>>()
        for (k in listOf(Kind.LIVE, Kind.VOD, Kind.SERIES)) {
            // A kind that fails to load adds nothing instead of aborting the whole search.
            val all = try { all(k) } catch (_: Throwable) { emptyList() }
            // A name matches only if it contains every word. Names starting with the first word
            // sort first, the stable sort keeps source order within each group, and at most 120
            // hits are kept per kind.
            val hit = all.filter { it ->
                val n = norm(it.name); words.all { n.contains(it) }
            }.sortedBy { if (norm(it.name).startsWith(words.first())) 0 else 1 }
                .take(120)
            // Kinds without hits are omitted; the map keeps LIVE, VOD, SERIES order.
            if (hit.isNotEmpty()) out[k] = hit
        }
        out
    }

    suspend fun epg(ch: Item): List<Program> {
        val x = xtream ?: return emptyList()
        if (ch.kind != Kind.LIVE) return emptyList()
        val now = System.currentTimeMillis()
        // Entries younger than 600000 ms are reused, e.g. a list fetched at t serves calls until
        // t+599999.
        epgCache[ch.id]?.let { (ts, v) ->
            if (now - ts < 10 * 60_000) return v
        }
        val v = withContext(Dispatchers.IO) {
            // Failures give an empty list, which is cached too, so a retry waits ten minutes.
            runCatching { x.shortEpg(ch.id, 14) }.getOrDefault(emptyList())
        }
        epgCache[ch.id] = now to v
        return v
    }

    /**
     * Returns cached programmes of any age without fetching, or null if the channel was never
     * fetched.
     */
    fun cachedEpg(ch: Item): List<Program>? = epgCache[ch.id]?.second

    suspend fun nowPlaying(ch: Item): Program? {
        val now = System.currentTimeMillis() / 1000
        return epg(ch).firstOrNull { it.isNow(now) }
    }

    suspend fun details(it: Item): Details {
        // Without Xtream, details come from the item's own fields and are not cached.
        val x = xtream ?: return Details(plot = it.plot, year = it.year, rating = it.rating, poster = it.logo)
        detCache[it.id]?.let { return it }
        val d = withContext(Dispatchers.IO) { runCatching { x.vodDetails(it.id) }.getOrDefault(Details()) }
        // Provider values win unless blank, in which case the item's values fill in.
        val merged = d.copy(
            year = d.year.ifBlank { it.year },
            rating = d.rating.ifBlank { it.rating },
            poster = d.poster.ifBlank { it.logo },
        )
        detCache[it.id] = merged
        return merged
    }

    suspend fun series(it: Item): SeriesData {
        val x = xtream ?: return SeriesData(Details(plot = it.plot, poster = it.logo), emptyList())
        serCache[it.id]?.let { return it }
        // Unlike details, errors here reach the caller and nothing is cached.
        val s = withContext(Dispatchers.IO) { x.series(it.id) }
        serCache[it.id] = s
        return s
    }

    suspend fun account(): Account? {
        val x = xtream ?: return null
        return withContext(Dispatchers.IO) { runCatching { x.account() }.getOrNull() }
    }

    /** Novidades: itens com added mais recente. */
    suspend fun recentlyAdded(kind: Kind, n: Int = 30): List<Item> =
        runCatching { all(kind) }.getOrDefault(emptyList())
            .filter { it.added > 0 }.sortedByDescending { it.added }.take(n)

    /**
     * Unparseable ratings count as 0. Example: "7.5" is kept, while "6.9" and "" are dropped.
     */
    suspend fun topRated(kind: Kind, n: Int = 30): List<Item> =
        runCatching { all(kind) }.getOrDefault(emptyList())
            .filter { (it.rating.toDoubleOrNull() ?: 0.0) >= 7.0 }
            .sortedByDescending { it.rating.toDoubleOrNull() ?: 0.0 }.take(n)

    fun report(it: Item) {
        Store.markBad(it)
        itemCache.clear()
        // reporta ao provedor também
        val x = xtream ?: return
        // The provider report runs on a plain new thread so the caller is not blocked, and its
        // outcome is not observed.
        Thread { x.reportBroken(it.id) }.start()
    }

    /**
     * This is a substring test on the normalised name. "Hotel" does not match "hot ", but "Hot
     * Channel" does.
     */
    fun isAdult(name: String): Boolean {
        val n = norm(name)
        return listOf("adult", "xxx", "+18", "18+", "adulto", "porn", "hot ", "sexy", "erotic")
            .any { n.contains(it) }
    }
}
