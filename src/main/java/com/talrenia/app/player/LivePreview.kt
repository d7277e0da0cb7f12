/*
 * Embeds a small channel player in Compose: a remembered FrameLayout hosts a PlayController, which
 * opens the given item, passes its status up through onStatus and is released when the preview
 * leaves composition.
 */
package com.talrenia.app.player

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.talrenia.app.data.Item

/** Prévia embutida do canal: um player pequeno com o próprio PlayController. */
@Composable
fun LivePreview(item: Item?, modifier: Modifier = Modifier, onStatus: (String) -> Unit) {
    val ctx = LocalContext.current
    val host = remember { FrameLayout(ctx) }
    val controller = remember { PlayController(ctx, host) }
    // The effect is keyed on the remembered controller, so release runs once, when the preview is
    // removed.
    DisposableEffect(controller) { onDispose { controller.release() } }
    // Reopens only when the item's key changes; a null item starts nothing new.
    LaunchedEffect(item?.key) { item?.let { controller.open(it) } }
    LaunchedEffect(controller.status) { onStatus(controller.status) }
    AndroidView({ host }, modifier)
}
