/*
 * Describes one broadcast slot and works out, from the current Unix second, whether it is on air
 * and how far along it is.
 */
package com.talrenia.app.data

import kotlin.ranges.coerceIn

/** Одна телепрограмма. start/end — Unix-секунды. */
data class Program(
    val title: String,
    val start: Long,
    val end: Long,
    val desc: String
) {
    fun isNow(now: Long = System.currentTimeMillis() / 1000): Boolean = now < end && start <= now

    /** 0..1 — прогресс эфира */
    fun progress(now: Long = System.currentTimeMillis() / 1000): Float {
        // Empty or inverted slots report zero progress instead of dividing by zero or going
        // negative.
        if (end <= start) return 0f
        // Example: start 100, end 200, now 150 gives 0.5.
        return ((now - start).toFloat() / (end - start).toFloat()).coerceIn(0f, 1f)
    }
}
