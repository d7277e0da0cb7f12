/*
 * Descriptive text plus image and trailer references for one item, where every field defaults to
 * an empty string.
 */
package com.talrenia.app.data

data class Details(
    val plot: String = "",
    val genre: String = "",
    val year: String = "",
    val duration: String = "",
    val rating: String = "",
    val director: String = "",
    val cast: String = "",
    val backdrop: String = "",
    val poster: String = "",
    val trailer: String = "",
)
