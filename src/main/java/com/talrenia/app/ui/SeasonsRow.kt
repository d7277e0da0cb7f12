/*
 * Draws a horizontal lazy row of season chips that share one selection state. Tapping a chip
 * writes its season number into seasonState, and the chip whose number matches that state is shown
 * as selected. Wide layouts get 48 dp side padding instead of 20 dp.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp
import com.talrenia.app.data.SeriesData

@Composable
private fun LazyItemScope.SeasonsRow(wide: Boolean, sd: SeriesData, seasonState: MutableIntState) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = if (wide) 48.dp else 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are keyed by season number, so each season number must be unique in the list,
        // because lazy lists reject duplicate keys.
        items(sd.seasons.size, key = { index -> sd.seasons[index].number }) { index ->
            val season = sd.seasons[index]
            Chip(
                text = "Temporada " + season.number,
                selected = season.number == seasonState.intValue,
                onClick = { seasonState.intValue = season.number }
            )
        }
    }
}
