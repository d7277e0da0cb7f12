/*
 * Stores a saved playback position and derives viewing progress from it.
 */
package com.talrenia.app.data

import kotlin.ranges.coerceIn

/** Сохранённая позиция просмотра элемента. */
data class Resume(val item: Item, val pos: Long, val dur: Long, val at: Long) {
    val fraction: Float get() = if (dur > 0) (pos.toFloat() / dur.toFloat()).coerceIn(0f, 1f) else 0f
    /**
     * Past 92% counts as finished: pos 93 of dur 100 qualifies, but 92 does not.
     */
    val finished: Boolean get() = dur > 0 && pos > (dur * 0.92)
}
