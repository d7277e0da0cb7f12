/*
 * Builds each list key by passing the index and its item to key.
 */
package com.talrenia.app.player

class ChannelItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
