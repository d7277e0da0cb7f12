/*
 * A key function that returns null for every item, whatever it is.
 */
package com.talrenia.app.ui

private object ItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
