package com.talrenia.app.ui

/** Content type provider that gives no content type for any item. */
internal object LiveScreenNullSpan : (Any?) -> Nothing? {
  /**
   * Every item gets a null content type, so all share one type.
   */
  override fun invoke(p1: Any?): Nothing? = null
}
