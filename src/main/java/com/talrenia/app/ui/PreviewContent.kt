/*
 * Fills its whole area either with the live player preview or with a centred prompt asking the
 * user to pick a channel. The preview item and the status message are MutableState owned by the
 * caller. Reports from LivePreview reach the caller only by being written into previewMsg.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Item
import com.talrenia.app.player.LivePreview

@Composable
fun PreviewContent(previewKey: String?, preview: MutableState<Item?>, previewMsg: MutableState<String?>) {
    // The live preview is shown only while previewKey is non-null; otherwise a placeholder prompt fills
    // the area.
    if (previewKey != null) {
        // preview.value is passed as it stands, so it may be null even while previewKey is set.
        LivePreview(preview.value, Modifier.fillMaxSize()) {
            // Each reported message replaces the previous one.
            previewMsg.value = it
        }
    } else {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                "Escolha um canal para ver a prévia",
                color = Vx.muted,
                fontSize = 13.sp
            )
        }
    }
}
