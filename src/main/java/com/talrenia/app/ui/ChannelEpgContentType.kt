package com.talrenia.app.ui

import com.talrenia.app.data.Program

/** Content type of the EPG program item at the given index, taken from [contentType]. */
class ChannelEpgContentType(private val contentType: (Program) -> Any?, private val items: List<Program>) : (Int) -> Any? {
    /**
     * Rows whose content types are equal may reuse each other's composition.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
