/*
 * Binds one channel to a long-click callback for its row.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Item

class ChannelListLongClick(
    private val onLong: (Item) -> Unit,
    private val ch: Item,
) : () -> Unit {
    override fun invoke() = onLong(ch)
}
