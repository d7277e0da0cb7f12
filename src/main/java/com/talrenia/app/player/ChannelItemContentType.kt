package com.talrenia.app.player

// All items share the null content type; the lookup still checks the index.
class ChannelItemContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here, just as in the key lookup.
        items[index]
        return null
    }
}
