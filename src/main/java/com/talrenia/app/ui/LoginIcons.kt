package com.talrenia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff

/** Ícones da tela de login e das listas salvas. */
internal object LoginIcons {
    val eye = Icons.Filled.Visibility
    val eyeOff = Icons.Filled.VisibilityOff
    val left = Icons.AutoMirrored.Filled.ArrowBack
}
