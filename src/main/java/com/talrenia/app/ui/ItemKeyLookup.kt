/*
 * Turns an index into its item's key by applying key to items[index].
 */
package com.talrenia.app.ui

class ItemKeyLookup(val key: (Any?) -> Any, val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
