/*
 * In-memory unlock flag, kept as Compose state so readers recompose.
 */
package com.talrenia.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object Session { var adultUnlocked by mutableStateOf(false) }
