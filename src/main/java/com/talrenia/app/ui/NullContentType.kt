/*
 * Content-type function that gives null for every item.
 */
package com.talrenia.app.ui

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
