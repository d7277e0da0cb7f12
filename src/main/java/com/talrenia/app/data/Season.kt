/*
 * Pairs a season number with the items that make up its episodes.
 */
package com.talrenia.app.data

data class Season(val number: Int, val episodes: List<Item>)
