package com.talrenia.app.ui

import com.talrenia.app.data.Item

/** Key function for the channel list items. */
internal class ChannelListItemKey(
    private val key: (Int, Item) -> Any,
    private val items: List<Item>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; key sees both index and item.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
