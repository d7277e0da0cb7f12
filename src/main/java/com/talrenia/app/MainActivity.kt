/*
 * Hosts the app's Compose UI: on creation it enables edge-to-edge drawing, then sets TalreNiaApp
 * as the screen content.
 */
package com.talrenia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TalreNiaApp()
        }
    }
}
