package com.talrenia.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Navigation state: the current tab and a stack of pages opened on top of it.
 */
class Nav {
  var tab by mutableStateOf(Tab.HOME)
  val pages = mutableStateListOf<Page>()
  @JvmName("selectTab") fun setTab(t: Tab) { tab = t }
  /**
   * Pages are never deduplicated, so opening the same page twice stacks it twice.
   */
  fun open(p: Page) { pages.add(p) }
  /** Returns true if handled (closed a page / went home). */
  fun back(): Boolean {
    // The top page closes first; the tab resets to HOME only once no pages remain.
    if (pages.isNotEmpty()) { pages.removeAt(pages.lastIndex); return true }
    if (tab != Tab.HOME) { tab = Tab.HOME; return true }
    return false
  }
}
