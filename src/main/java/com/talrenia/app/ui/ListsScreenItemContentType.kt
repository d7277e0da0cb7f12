/*
 * Adapts a per-profile content-type function to the index-based form lazy lists request.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Profile

private class ListsScreenItemContentType(
    private val contentType: (Profile) -> Any?,
    private val items: List<Profile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
