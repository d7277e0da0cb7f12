/*
 * Kinds of Item, stored by name in Item JSON; renaming one reloads as LIVE.
 */
package com.talrenia.app.data

enum class Kind { LIVE, VOD, SERIES, EPISODE }
