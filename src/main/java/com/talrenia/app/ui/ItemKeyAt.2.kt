package com.talrenia.app.ui

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An out-of-range index throws IndexOutOfBoundsException from the list lookup.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
