/*
 * Turns an index into its item's content type by applying contentType to items[index].
 */
package com.talrenia.app.ui

class ItemContentTypeLookup(val contentType: (Any?) -> Any, val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }

}
