/*
 * Forwards focus gains for one channel and ignores focus losses.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Item

class ChannelListFocus(
    private val onFocus: (Item) -> Unit,
    private val ch: Item,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) onFocus(ch)
    }
}
