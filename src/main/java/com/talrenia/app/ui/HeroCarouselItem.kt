/*
 * Lazy-list item that draws the hero carousel from shared state; reading hero.value during
 * composition makes it recompose whenever the list is replaced.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talrenia.app.data.Item

internal class HeroCarouselItem(
    private val wide: Boolean,
    private val hero: MutableState<List<Item>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = HeroCarousel(hero.value, wide)
}
