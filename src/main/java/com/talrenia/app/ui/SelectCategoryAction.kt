/*
 * Binds one category and three shared states into a no-argument callback that calls selectCat on
 * each call, passing the states first and the category last.
 */
package com.talrenia.app.ui

import androidx.compose.runtime.MutableState
import com.talrenia.app.data.Category

internal class SelectCategoryAction(
    private val category: Category,
    private val pinFor: MutableState<Category>,
    private val cat: MutableState<Category>,
    private val filter: MutableState<String>
) : () -> Unit{
    override fun invoke() {
        selectCat(pinFor, cat, filter, category)
    }

}
