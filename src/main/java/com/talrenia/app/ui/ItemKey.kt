/*
 * Adapts a key function over (index, item) to an index-only lookup into items.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Item

private class ItemKey(private val key: (Int, Item) -> Any, private val items: List<Item>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
