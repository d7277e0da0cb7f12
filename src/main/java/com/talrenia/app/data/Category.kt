/*
 * A named category of one Kind, whose item count defaults to zero.
 */
package com.talrenia.app.data

data class Category(val id: String, val name: String, val kind: Kind, val count: Int = 0)
