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
    val horizontal = if (wide) 48.dp else 20.dp
    val paddingValues = PaddingValues(horizontal = horizontal, vertical = 16.dp)
    val horizontalArrangement = Arrangement.spacedBy(8.dp)
    LazyRow(
        contentPadding = paddingValues,
        horizontalArrangement = horizontalArrangement,
    ) {
        val seasons = sd.seasons
        val count = seasons.size
        // Season numbers must be unique, since Compose rejects duplicate item keys; keying by
        // number keeps each chip's state with its season across reorders.
        val key: (Int) -> Int = { index -> seasons[index].number }
        val contentType: (Int) -> Any? = { null }
        // Selection compares and stores the season number, never the list index, so seasonState
        // always holds a season number.
        val itemContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
            val season = seasons[index]
            val title = "Temporada " + season.number
            val isSelected = season.number == seasonState.intValue
            Chip(
                text = title,
                selected = isSelected,
                onClick = { seasonState.intValue = season.number }
            )
        }
        items(
            count = count,
            key = key,
            contentType = contentType,
            itemContent = itemContent
        )
    }
}
