package com.talrenia.app.ui

import com.talrenia.app.data.Item

// Default content type: items carry none.
private class DefaultItemContentType(private val items: List<Item>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before returning null.
        items[index]
        return null
    }
}
