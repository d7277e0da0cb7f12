package com.talrenia.app.ui

// Key factory for an indexed lazy list: resolves the key from the item at the index.
private class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
