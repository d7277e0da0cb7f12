package com.talrenia.app.ui

import com.talrenia.app.data.Item

/** Simple wrapper for list item type function. */
internal class ChannelListItemType(
    private val items: List<Item>,
) : (Int) -> Any? {
    /**
     * Indexing still fails fast on a bad index; every row shares the null type.
     */
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
