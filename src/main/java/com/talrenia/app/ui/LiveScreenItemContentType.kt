/*
 * Maps a list index to its category's content type through the given function.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Category

internal class LiveScreenItemContentType(
  private val contentType: (Category) -> Any?,
  private val items: List<Category>,
) : (Int) -> Any? {

  override fun invoke(i: Int): Any? = contentType(items[i])
}
