package com.talrenia.app.ui

/** Content type provider that gives no content type for any item. */
internal object LiveScreenNullContentType : (Any?) -> Nothing? {
  /**
   * Every item gets a null content type, so all share one type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
