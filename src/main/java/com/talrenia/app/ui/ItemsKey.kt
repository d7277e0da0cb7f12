/*
 * Turns an index into the key computed from the item at it.
 */
package com.talrenia.app.ui

private class ItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
