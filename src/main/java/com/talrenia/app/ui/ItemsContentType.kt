/*
 * Turns an index into the content type of the item at it.
 */
package com.talrenia.app.ui

private class ItemsContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
