/*
 * Renders one category chip per lazy-list index; clicking it makes that category current and
 * clears pinFor and filter.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talrenia.app.data.Category

internal class LiveScreenChipItem(
  private val items: List<Category>,
  private val selectedCat: MutableState<Category?>,
  private val pinFor: MutableState<Category?>,
  private val filter: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val c = items[index]
    val name = c.name
    val sel = selectedCat.value
    // Matched by id, so a separate Category instance with the same id still shows as selected.
    val selected = sel?.id == c.id
    Chip(
      text = name,
      selected = selected,
      onClick = {
        pinFor.value = null
        selectedCat.value = c
        filter.value = null
      },
    )
  }
}
