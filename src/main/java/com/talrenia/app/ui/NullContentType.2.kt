package com.talrenia.app.ui

/**
 * Returns null for any argument, so every item gets the same content type.
 */
class NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
