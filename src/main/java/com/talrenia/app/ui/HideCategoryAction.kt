/*
 * Hides a live category in Store as LIVE:id, skipping ids beginning with two underscores.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Category
import com.talrenia.app.data.Store

internal class HideCategoryAction(private val c: Category) : () -> Unit {
    override fun invoke() { if (!c.id.startsWith("__")) Store.hideCat("LIVE:${c.id}") }
}
