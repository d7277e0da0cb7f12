package com.talrenia.app.ui

import com.talrenia.app.data.Program

/** Key of the EPG program item at the given index, taken from [key]. */
class ChannelEpgKey(private val key: (Program) -> Any, private val items: List<Program>) : (Int) -> Any {
    /**
     * The index must lie within items, and the returned keys must be unique across the list.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
