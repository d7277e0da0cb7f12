/*
 * Draws one category per lazy-list index as a focusable full-width row showing the name and a
 * count badge. Selection is shared through selectedCat, and a click selects the category while
 * clearing pinFor and filter.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Category

/**
 * Item content for a lazy list of categories: a focusable full-width row that highlights
 * the selected category and selects it on click.
 */
internal class LiveScreenFocusItem(
  private val items: List<Category>,
  private val selectedCat: MutableState<Category?>,
  private val pinFor: MutableState<Category?>,
  private val filter: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val c = items[index]
    val sel = selectedCat.value
    // Selection is by id, so a different Category instance with the same id still highlights; this
    // flag drives the row background, the name colour and the font weight.
    val selected = sel?.id == c.id
    // Clicking makes this category current and clears pinFor and filter, so a previous pin or text
    // filter does not carry over to the newly chosen category.
    FocusBox(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(10.dp),
      focusScale = 1.03f,
      onFocus = { c.id },
      onClick = {
        pinFor.value = null
        selectedCat.value = c
        filter.value = null
      },
    ) { _ ->
      Row(
        Modifier
          .background(if (selected) Vx.line else Color.Transparent)
          .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
      ) {
        Text(
          c.name,
          color = if (selected) Vx.text else Vx.muted,
          fontSize = 12.sp,
          fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
        // The count shows only when positive, so a category with count 0 or below shows "+"
        // instead of a number.
        Text(
          if (c.count > 0) c.count.toString() else "+",
          color = Vx.muted,
          fontSize = 10.sp,
          fontWeight = FontWeight.Bold,
          fontFamily = FontFamily.Monospace,
        )
      }
    }
  }
}
