package com.talrenia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Movies grid, its sorts, filter and categories (a wide screen shows the whole row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class CatalogTest {
    @get:Rule val rule = appRule()
    @get:Rule val provider = ProviderRule()
    private val movies = listOf("Riso Solto", "Coração Valente", "Fúria na Estrada", "Missão Resgate", "O Último Trem")

    /** The posters' names from left to right. */
    private fun shown() = movies.filter { rule.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { rule.find(it).fetchSemanticsNode().boundsInRoot.left }

    @Test fun sortsFilterAndCategories() {
        rule.login(provider)
        rule.tap("Filmes")
        rule.find("5 filmes")
        assertEquals(movies, shown()) // Recentes: newest added first
        rule.tap("A-Z")
        assertEquals(listOf("Coração Valente", "Fúria na Estrada", "Missão Resgate", "O Último Trem", "Riso Solto"), shown())
        rule.tap("Nota")
        assertEquals(listOf("Fúria na Estrada", "Coração Valente", "Riso Solto", "Missão Resgate", "O Último Trem"), shown())
        // the filter ignores accents and case; switching category clears it
        rule.onNode(hasSetTextAction()).performTextInput("furia")
        rule.find("1 filmes")
        assertEquals(listOf("Fúria na Estrada"), shown())
        rule.tap("Drama")
        rule.find("2 filmes")
        assertEquals(listOf("Coração Valente", "O Último Trem"), shown())
    }
}
