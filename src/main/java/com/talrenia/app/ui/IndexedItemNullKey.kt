package com.talrenia.app.ui

private class IndexedItemNullKey(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Gives null for every in-range index; an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        items[index] // read only for its bounds check
        return null
    }
}
