/*
 * Draws one channel row as a Row inside a BoxScope, with colours and the now-playing line chosen
 * from cur, focused and nowTitle. Because nowTitle.value is read during composition, a later write
 * to that state recomposes the row with the programme line.
 */
package com.talrenia.app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrenia.app.data.Item
import com.talrenia.app.ui.Img
import com.talrenia.app.ui.Vx

// One row of the channel drawer: number, logo, name, programme now on air and a marker for the playing channel.
internal class ChannelItemContent(private val cur: Boolean, private val ch: Item, private val nowTitle: MutableState<String>) {
    /**
     * Declared as a BoxScope extension, so it can only be called from inside a Box; the caller
     * passes focused on each recomposition.
     */
    @Composable
    fun BoxScope.Content(focused: Boolean) {
        // The first matching case wins, so a focused row takes Vx.accent even when cur is true.
        // Padding comes after background, so the colour also fills the padded area.
        Row(Modifier.fillMaxWidth().background(when { focused -> Vx.accent; cur -> Vx.line; else -> Vx.card }).padding(10.dp), Arrangement.Start, Alignment.CenterVertically) {
            // A num of zero or below leaves the fixed 40 dp cell blank, so logos stay aligned with
            // numbered rows. For example, 7 shows "7" and 0 shows nothing.
            Text(text = if (ch.num > 0) ch.num.toString() else "", modifier = Modifier.width(40.dp), color = Vx.muted, fontSize = 13.sp)
            Img(ch.logo, ch.name, Modifier.size(42.dp).clip(RoundedCornerShape(8.dp)), true)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives this column whatever width the fixed-size items leave, so long
            // names ellipsize instead of pushing the marker off the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = ch.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // Omitted while nowTitle is empty. On a focused row the text is 85% white rather
                // than Vx.muted.
                if(nowTitle.value.length > 0) Text(text = nowTitle.value, color = if(focused) Color.White.copy(alpha = .85f) else Vx.muted, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            if(cur) Icon(Icons.Filled.GraphicEq, null, Modifier.size(18.dp), tint = Color.White)
        }
    }
}
