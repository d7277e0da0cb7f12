/*
 * Maps a list index to its category's key through the given function.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Category

internal class LiveScreenItemKey(
  private val key: (Category) -> Any?,
  private val items: List<Category>,
) : (Int) -> Any? {

  override fun invoke(i: Int): Any? = key(items[i])
}
