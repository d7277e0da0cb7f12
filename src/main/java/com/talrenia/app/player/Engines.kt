package com.talrenia.app.player

val ASPECTS = listOf("Ajustar", "Preencher", "Zoom")

/** Traduz código de idioma para nome pt-BR (ex.: "por"/"pt" → "Português"). */
fun langName(code: String?): String {
    // Null, blank and the undetermined code "und" give an empty name.
    if (code.isNullOrBlank() || code == "und") return ""
    return runCatching {
        val l = java.util.Locale(code)
        l.getDisplayLanguage(java.util.Locale("pt", "BR")).replaceFirstChar { it.uppercase() }
    }.getOrDefault(code)
}
