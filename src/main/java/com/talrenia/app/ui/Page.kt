/*
 * Closed set of pages that Nav stacks above a tab; Login's editId defaults to null.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Item

sealed class Page {
  data class Movie(val item: Item) : Page()
  data class Show(val item: Item) : Page()
  data class Login(val editId: String? = null) : Page()
  data object Lists : Page()
}
