/*
 * A function that ignores its argument and returns null, shared as one INSTANCE.
 */
package com.talrenia.app.ui

class NullItemLookup : (Any?) -> Nothing?{
    override fun invoke(item: Any?) = null

    companion object {
        @JvmField
        val INSTANCE = NullItemLookup()
    }

}
