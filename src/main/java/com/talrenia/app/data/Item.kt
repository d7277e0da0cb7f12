/*
 * Holds one catalogue entry and converts it to and from a compact JSON object with short keys.
 * toJson writes every field under a brief key, and fromJson reads the same keys back with
 * optString, optInt and optLong, so a missing key becomes an empty string or zero. The two key
 * lists must stay in step, because a key renamed on only one side silently drops that field.
 */
package com.talrenia.app.data

import org.json.JSONObject

/** One playable / browsable entry. */
data class Item(
    val id: String,
    val name: String,
    val kind: Kind,
    val logo: String = "",
    val url: String = "",
    val altUrl: String = "",
    val categoryId: String = "",
    val num: Int = 0,
    val epgId: String = "",
    val rating: String = "",
    val year: String = "",
    val added: Long = 0,
    val ext: String = "",          // container extension (mp4/mkv/ts…)
    val plot: String = "",
    val seriesId: String = "",     // EPISODE: owning series
    val season: Int = 0,
    val episode: Int = 0,
    val backdrop: String = "",
    /** Per-item HTTP headers for the stream (empty when not needed). */
    val userAgent: String = "",
    val referer: String = "",
    /** VOD duration in seconds (0 = unknown). */
    val durationSecs: Long = 0,
) {
    /**
     * Joins kind and id, so VOD with id "42" gives "VOD:42", which keeps equal ids of different
     * kinds apart.
     */
    val key: String get() = "${kind.name}:$id"

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("n", name); put("k", kind.name); put("l", logo); put("u", url)
        put("a", altUrl); put("c", categoryId); put("num", num); put("e", epgId)
        put("r", rating); put("y", year); put("x", ext); put("s", seriesId)
        put("se", season); put("ep", episode); put("b", backdrop)
        put("ua", userAgent); put("rf", referer); put("d", durationSecs); put("ad", added)
    }

    companion object {
        /**
         * An unknown or missing kind name makes valueOf throw, and runCatching turns that into
         * LIVE instead of failing the whole item.
         */
        fun fromJson(o: JSONObject) = Item(
            id = o.optString("id"),
            name = o.optString("n"),
            kind = runCatching { Kind.valueOf(o.optString("k")) }.getOrDefault(Kind.LIVE),
            logo = o.optString("l"),
            url = o.optString("u"),
            altUrl = o.optString("a"),
            categoryId = o.optString("c"),
            num = o.optInt("num"),
            epgId = o.optString("e"),
            rating = o.optString("r"),
            year = o.optString("y"),
            ext = o.optString("x"),
            seriesId = o.optString("s"),
            season = o.optInt("se"),
            episode = o.optInt("ep"),
            backdrop = o.optString("b"),
            userAgent = o.optString("ua"),
            referer = o.optString("rf"),
            durationSecs = o.optLong("d"),
            added = o.optLong("ad"),
        )
    }
}
