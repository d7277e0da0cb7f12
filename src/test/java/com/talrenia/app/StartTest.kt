package com.talrenia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val provider = ProviderRule()

    @Test
    fun startsOnLoginAndReachesHome() {
        rule.find("Entrar")
        rule.login(provider)
        rule.gone("Entrar")
        rule.find("Início")
    }
}
