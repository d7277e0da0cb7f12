/*
 * A titled item list with a live flag and per-key resume values.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Item

internal data class HomeRow(
    val title: String,
    val items: List<Item>,
    val live: Boolean = false,
    val resumes: Map<String, Float> = emptyMap(),
)
