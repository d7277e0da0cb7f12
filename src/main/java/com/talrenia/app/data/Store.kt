/*
 * Persists profiles, per-profile lists, recent searches and player settings in one
 * SharedPreferences file, storing lists as JSON array strings of Profile, Item or Resume objects.
 * init must run before any other member because every read and write goes through sp. Writes use
 * apply and then usually bump rev, a Compose int state that screens read so they recompose; setUa,
 * learn and aspect write without bumping. Per-profile keys come from pk, which appends the current
 * profile id, so after setCurrent every per-profile reader sees that profile's own lists.
 */
package com.talrenia.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object Store {
    /**
     * Assigned only by init; touching any other member first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences
    /**
     * Only changes of this number matter, not its value; composables that read it are invalidated
     * on every bump.
     */
    val rev: MutableIntState = mutableIntStateOf(0)

    fun init(ctx: Context) {
        sp = ctx.getSharedPreferences("talrenia", Context.MODE_PRIVATE)
    }

    /** Avisa quem observa rev de uma mudança feita fora dos setters. */
    @JvmName("notifyChanged")
    fun notify() = bump()

    private fun bump() { // forca a recomposicao para refletir favoritos/escolhas na tela
        rev.intValue = rev.intValue + 1
    }

    // ---------- Perfis ----------
    fun profiles(): List<Profile> {
        // A missing key parses as "[]", giving an empty list; a stored string that is not a JSON
        // array makes the constructor throw JSONException.
        val a = JSONArray(sp.getString("profiles", "[]"))
        // Entries that are not objects, or that Profile.fromJson maps to null, are skipped rather
        // than failing the whole list.
        return (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(Profile::fromJson) }
    }

    fun saveProfile(p: Profile): Profile {
        val list = profiles().toMutableList()
        // A blank id gets the first 8 characters of a random UUID, for example "3f2a9c1e"; no
        // check is made against existing ids.
        val withId = if (p.id.isBlank()) p.copy(id = UUID.randomUUID().toString().take(8)) else p
        val i = list.indexOfFirst { it.id == withId.id }
        // An existing profile keeps its position in the list, while a new one goes to the end.
        if (i >= 0) list[i] = withId else list.add(withId)
        sp.edit().putString("profiles", JSONArray(list.map { it.toJson() }).toString()).apply()
        bump()
        return withId
    }

    fun removeProfile(id: String) {
        val list = profiles().filterNot { it.id == id }
        sp.edit().putString("profiles", JSONArray(list.map { it.toJson() }).toString()).apply()
        // Removing the current profile selects the first one left, or "" when none remain;
        // setCurrent bumps too, so rev rises twice here.
        if (currentId() == id) setCurrent(list.firstOrNull()?.id ?: "")
        bump()
    }

    /** User-Agent persistido por perfil; vazio quando nao definido. */
    fun uaFor(profileId: String): String = sp.getString("ua_$profileId", "") ?: ""
    fun setUa(profileId: String, ua: String) { sp.edit().putString("ua_$profileId", ua).apply() }

    fun currentId(): String = sp.getString("current", "") ?: ""
    /**
     * A blank or stale stored id falls back to the first profile, and the result is null only when
     * no profiles exist; each call to profiles() parses the JSON again.
     */
    fun current(): Profile? = profiles().firstOrNull { it.id == currentId() } ?: profiles().firstOrNull()
    fun setCurrent(id: String) { sp.edit().putString("current", id).apply(); bump() }

    /**
     * For name "fav" and current id "ab12cd34" this gives "fav_ab12cd34", and "fav_x" when there
     * are no profiles; a stale current id resolves to the first profile's keys through current().
     */
    private fun pk(name: String) = "${name}_${current()?.id ?: "x"}"

    // ---------- Favoritos ----------
    private fun readItems(key: String): List<Item> {
        val a = JSONArray(sp.getString(key, "[]"))
        return (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(Item::fromJson) }
    }

    private fun writeItems(key: String, list: List<Item>) {
        sp.edit().putString(key, JSONArray(list.map { it.toJson() }).toString()).apply()
        bump()
    }

    fun favorites(): List<Item> = readItems(pk("fav"))

    /**
     * Matching is by key only, so two Items with the same key count as the same favorite.
     */
    fun isFav(it: Item): Boolean = favorites().any { f -> f.key == it.key }

    /** Alterna favorito; devolve o novo estado (true = favoritado). */
    fun toggleFav(it: Item): Boolean {
        val list = favorites().toMutableList()
        // When no entry matched, the item is inserted at the front, so the list stays newest
        // first.
        val removed = list.removeAll { f -> f.key == it.key }
        if (!removed) list.add(0, it)
        // Keeps at most 300 entries, so the oldest ones past that limit are dropped.
        writeItems(pk("fav"), list.take(300))
        return !removed
    }

    // ---------- Recentes (canais) ----------
    fun recentLive(): List<Item> = readItems(pk("recent"))

    fun pushRecentLive(it: Item) {
        // Moves the item to the front without duplicates, e.g. [A,B,C] plus B gives [B,A,C],
        // capped at 30.
        val list = recentLive().filterNot { r -> r.key == it.key }.toMutableList()
        list.add(0, it)
        writeItems(pk("recent"), list.take(30))
    }

    // ---------- Historico / retomar (tudo menos ao vivo) ----------
    fun history(): List<Resume> {
        val a = JSONArray(sp.getString(pk("hist"), "[]"))
        return (0 until a.length()).mapNotNull {
            // An entry without "i" makes getJSONObject throw, which aborts the whole read; missing
            // p, d or t default to 0.
            a.optJSONObject(it)?.let { o -> Resume(Item.fromJson(o.getJSONObject("i")), o.optLong("p"), o.optLong("d"), o.optLong("t")) }
        }
    }

    /**
     * The first match is the newest entry for that key, because saveResume always inserts at the
     * front.
     */
    fun resumeOf(it: Item): Resume? = history().firstOrNull { r -> r.item.key == it.key }

    fun saveResume(it: Item, pos: Long, dur: Long) {
        if (it.kind == Kind.LIVE) return // ao vivo nao guarda posicao
        val list = history().filterNot { r -> r.item.key == it.key }.toMutableList()
        list.add(0, Resume(it, pos, dur, System.currentTimeMillis()))
        val a = JSONArray()
        // The history is capped at 80 entries, and the newest comes first.
        list.take(80).forEach {
            a.put(JSONObject().apply { put("i", it.item.toJson()); put("p", it.pos); put("d", it.dur); put("t", it.at) })
        }
        sp.edit().putString(pk("hist"), a.toString()).apply()
        bump()
    }

    fun clearHistory() {
        // Clears only the current profile's history and recent channels; favorites, hidden
        // categories and bad channels stay.
        sp.edit().remove(pk("hist")).remove(pk("recent")).apply()
        bump()
    }

    // ---------- Combinacoes aprendidas por item ----------
    /** Valor aprendido para o item; vazio = ainda nao aprendido. Por perfil. */
    fun learned(itemKey: String): String = sp.getString("${pk("learn")}$itemKey", "") ?: ""
    /**
     * The key is pk("learn") joined directly to itemKey with no separator, e.g. "learn_ab12cd34"
     * followed by the item key.
     */
    fun learn(itemKey: String, combo: String) { sp.edit().putString("${pk("learn")}$itemKey", combo).apply() }

    // ---------- Categorias ocultas ----------
    fun hiddenCats(): Set<String> = sp.getStringSet(pk("hidcat"), emptySet()) ?: emptySet()

    /**
     * The plus operator builds a new set rather than changing the one getStringSet returned;
     * hiding an id that is already hidden changes nothing.
     */
    fun hideCat(id: String) { sp.edit().putStringSet(pk("hidcat"), hiddenCats() + id).apply(); bump() }

    fun unhideAllCats() { sp.edit().remove(pk("hidcat")).apply(); bump() }

    // ---------- Canais "ruins" ----------
    /** Chaves de canais marcados como ruins. Por perfil. */
    fun badChannels(): Set<String> = sp.getStringSet(pk("bad"), emptySet()) ?: emptySet()

    /**
     * Stores only it.key, so the set can be checked against any Item that has the same key.
     */
    fun markBad(it: Item) { sp.edit().putStringSet(pk("bad"), badChannels() + it.key).apply(); bump() }

    fun clearBad() { sp.edit().remove(pk("bad")).apply(); bump() }

    // ---------- Buscas recentes ----------
    fun recentSearches(): List<String> {
        // Searches are stored under one key for all profiles; optString turns non-string entries
        // into text.
        val a = JSONArray(sp.getString("searches", "[]"))
        return (0 until a.length()).map { a.optString(it) }
    }

    fun pushSearch(q: String) {
        // Duplicates are removed without regard to case, e.g. ["News","sport"] plus "NEWS" gives
        // ["NEWS","sport"], and the list is capped at 8.
        val list = (listOf(q) + recentSearches().filterNot { it.equals(q, true) }).take(8)
        sp.edit().putString("searches", JSONArray(list).toString()).apply()
        bump()
    }

    // ---------- Ajustes ----------
    var engine: String
        get() = sp.getString("engine", "auto") ?: "auto"
        set(v) { sp.edit().putString("engine", v).apply(); bump() }

    /**
     * This key and the other settings keys below are not passed through pk, so every profile
     * shares the same values.
     */
    var liveFormat: String
        get() = sp.getString("livefmt", "m3u8") ?: "m3u8"
        set(v) { sp.edit().putString("livefmt", v).apply(); bump() }

    var bigBuffer: Boolean
        get() = sp.getBoolean("bigbuf", false)
        set(v) { sp.edit().putBoolean("bigbuf", v).apply(); bump() }

    /** Abrir direto no ultimo canal assistido. */
    var autoLast: Boolean
        get() = sp.getBoolean("autolast", false)
        set(v) { sp.edit().putBoolean("autolast", v).apply(); bump() }

    /** PIN salvo ("" = sem PIN). */
    var pin: String
        get() = sp.getString("pin", "") ?: ""
        set(v) { sp.edit().putString("pin", v).apply(); bump() }

    /** Auto-avancar para o proximo item. Default ligado. */
    var autoNext: Boolean
        get() = sp.getBoolean("autonext", true)
        set(v) { sp.edit().putBoolean("autonext", v).apply(); bump() }
    /** Idioma de audio preferido. Default "pt". */
    var preferredAudio: String
        get() = sp.getString("plang", "pt") ?: "pt"
        set(v) { sp.edit().putString("plang", v).apply(); bump() }
    /** Legenda ligada por padrao. */
    var subtitlesOn: Boolean
        get() = sp.getBoolean("subs", false)
        set(v) { sp.edit().putBoolean("subs", v).apply(); bump() }
    /** Modo de tamanho da tela do player; 0 por padrao. */
    var aspect: Int
        get() = sp.getInt("aspect", 0)
        set(v) { sp.edit().putInt("aspect", v).apply() }
    /** Temporizador de sono em minutos; 0 por padrao. */
    var sleepMinutes: Int
        get() = sp.getInt("sleep", 0)
        set(v) { sp.edit().putInt("sleep", v).apply(); bump() }
    /** Trailer automático na página do título. Default ligado. */
    var trailerAutoplay: Boolean
        get() = sp.getBoolean("trailer", true)
        set(v) { sp.edit().putBoolean("trailer", v).apply(); bump() }
    /** Agrupar canais. Default ligado. */
    var grouping: Boolean
        get() = sp.getBoolean("grouping", true)
        set(v) { sp.edit().putBoolean("grouping", v).apply(); bump() }
    /** Animações da interface. Default ligado. */
    var animations: Boolean
        get() = sp.getBoolean("anim", true)
        set(v) { sp.edit().putBoolean("anim", v).apply(); bump() }
}
