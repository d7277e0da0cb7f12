/*
 * Bundles a series' details with its list of seasons.
 */
package com.talrenia.app.data

data class SeriesData(val details: Details, val seasons: List<Season>)
