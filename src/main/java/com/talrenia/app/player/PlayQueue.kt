/*
 * Keeps a list, index and start position in a singleton for PlayerActivity; open() fills all three
 * before launching the activity, so the previous values persist until then.
 */
package com.talrenia.app.player

import android.content.Context
import android.content.Intent
import com.talrenia.app.data.Item

/** Estado passado pra PlayerActivity abrir (lista + índice). */
object PlayQueue {
    var items: List<Item> = emptyList()
    var index = 0
    var startMs = 0L

    fun open(ctx: Context, list: List<Item>, idx: Int, startMs: Long = 0L) {
        // An empty list changes nothing and starts no activity.
        if (list.isEmpty()) return
        items = list
        // With three items, an index of 5 becomes 2 and -1 becomes 0.
        index = idx.coerceIn(0, list.size - 1)
        this.startMs = startMs
        ctx.startActivity(
            Intent(ctx, PlayerActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }
}
