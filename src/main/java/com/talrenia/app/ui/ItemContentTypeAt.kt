/*
 * Turns a per-item content-type function into an index lookup over items.
 */
package com.talrenia.app.ui

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
