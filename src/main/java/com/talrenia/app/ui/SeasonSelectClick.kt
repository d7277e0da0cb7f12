/*
 * Click handler that selects a season by writing its number into the shared seasonState.
 */
package com.talrenia.app.ui

import androidx.compose.runtime.MutableIntState
import com.talrenia.app.data.Season

internal class SeasonSelectClick(
    private val season: Season,
    private val seasonState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        seasonState.intValue = season.number
    }
}
