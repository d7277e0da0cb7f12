/*
 * Draws one episode row: a 16:9 cover image, then the title, duration and plot text. The cover
 * shows a resume progress bar whenever a resume record exists, and a check icon only when that
 * record is marked finished. The layout flag, item and resume record are fixed when the object is
 * built. The caller invokes the object as a composable and passes the current focus state, which
 * switches the row background and the tint of the secondary text.
 */
package com.talrenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrenia.app.data.Item
import com.talrenia.app.data.Resume

/** Conteúdo visual de um item focável (capa + progresso + check + textos). */
class FocusBoxContent(
    private val wide: Boolean,
    private val ep: Item,
    private val resume: Resume?,
) {
    /**
     * Called like a function, so a caller can render it with just the current focus flag; the
     * content depends only on the constructor values and that flag.
     */
    @Composable
    operator fun invoke(
        scope: BoxScope,
        focused: Boolean
    ) {
        // The background turns solid accent when focused and uses a slightly transparent card tone
        // otherwise, which is the only visual cue for focus besides the text tints.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (focused) Vx.accent else Vx.card.copy(alpha = 0.92f))
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Capa 16:9 com faixa de progresso de retomada por baixo.
            Box(
                modifier = Modifier
                    .width(if (wide) 190.dp else 130.dp)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                Img(ep.logo, ep.name, Modifier.fillMaxSize())
                // Any non-null resume shows the bar, even an unfinished one; the fraction from
                // ResumeFraction feeds the indicator, whose progress range is 0 to 1.
                if (resume != null) {
                    LinearProgressIndicator(
                        progress = ResumeFraction(resume),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(4.dp),
                        color = Vx.accent2,
                        trackColor = Color.Black.copy(alpha = 0.5f),
                    )
                }
                // The safe call treats a missing resume as not finished, so the check appears only
                // when finished is exactly true.
                if (resume?.finished == true) {
                    Icon(
                        Icons.Filled.CheckCircle, "Assistido",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(4.dp),
                        tint = Vx.ok,
                    )
                }
            }
            Spacer(Modifier.width(14.dp))
            // Weight 1 lets the text column take all width left after the fixed-width cover and
            // spacer, so long titles ellipsize instead of pushing the row.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    "${ep.episode}. ${ep.name}", fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp, color = Color.White, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Integer division truncates, so 150 seconds shows "2 min"; a zero or negative
                // duration hides the line entirely.
                if (ep.durationSecs > 0) {
                    Text(
                        "${ep.durationSecs / 60} min",
                        fontSize = 12.sp, color = if (focused) Color.White.copy(alpha = 0.8f) else Vx.muted,
                    )
                }
                // Blank or whitespace-only plots are skipped rather than leaving an empty two-line
                // gap.
                if (ep.plot.isNotBlank()) {
                    Text(
                        ep.plot, fontSize = 12.sp, maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        color = if (focused) Color.White.copy(alpha = 0.85f) else Vx.muted,
                    )
                }
            }
        }
    }
}
