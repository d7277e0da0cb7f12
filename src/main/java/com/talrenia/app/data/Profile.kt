/*
 * A playlist profile that holds either server credentials or an M3U source, and converts to and
 * from JSONObject using the same key names.
 */
package com.talrenia.app.data

import org.json.JSONObject

/** Perfil de lista. */
data class Profile(
    val id: String,
    val name: String,
    val type: String,
    val server: String = "",
    val user: String = "",
    val pass: String = "",
    val m3u: String = "",
) {
    /**
     * Only an exact lowercase "xtream" matches.
     */
    val isXtream get() = type == "xtream"

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("name", name); put("type", type)
        put("server", server); put("user", user); put("pass", pass); put("m3u", m3u)
    }
    companion object {
        /**
         * optString yields an empty string for missing keys, so absent fields become "".
         */
        fun fromJson(o: JSONObject) = Profile(
            o.optString("id"), o.optString("name"), o.optString("type"),
            o.optString("server"), o.optString("user"), o.optString("pass"), o.optString("m3u"),
        )
    }
}
