/*
 * Draws the header of a movie's detail screen inside a lazy list: a cover on wide layouts, then
 * the title, metadata, plot, director and cast, a row of action chips and, when a saved position
 * exists, a progress bar. Every value comes in through the constructor. The composable only reads
 * dState and never writes it, so the loading placeholder goes away only when other code sets that
 * state. The play and restart chips call PlayQueue, the trailer chip asks the system to open a web
 * link, and the favourite chip calls Store. The FocusRequester sits on the play chip's wrapper so
 * a caller can move focus there.
 */
package com.talrenia.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Theaters
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrenia.app.data.Details
import com.talrenia.app.data.Item
import com.talrenia.app.data.Resume
import com.talrenia.app.data.Store
import com.talrenia.app.player.PlayQueue
import kotlin.collections.listOf

/**
 * details is what gets displayed, while dState is only checked for null, so the two can disagree:
 * the shimmer can appear above a details object that already holds a plot.
 */
private class MovieDetailItem(
    private val wide: Boolean,
    private val details: Details,
    private val item: Item,
    private val resume: Resume?,
    private val dState: MutableState<Details?>,
    private val play: FocusRequester,
    private val ctx: Context,
    private val fav: Boolean
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block; the body never uses the receiver.
     */
    @Composable
    fun LazyItemScope.Content() {
// capa + info
        Row(
            Modifier.padding(
                start = if (wide) 48.dp else 20.dp,
                end = 20.dp,
                top = 70.dp
            ),
            verticalAlignment = Alignment.Top
        ) {
            // Only the wide layout shows the cover and the 36 dp gap after it; narrow layouts also
            // use a 20 dp start inset instead of 48 dp.
            if (wide) {
                // A blank poster falls back to the item logo. The ratio is 2:3, so at
                // 240 dp wide the cover is 360 dp tall.
                Img(
                    details.poster.ifBlank { item.logo },
                    item.name,
                    Modifier
                        .width(240.dp)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(18.dp))
                )
                Spacer(Modifier.width(36.dp))
            }
            // The width is capped at 760 dp, so on a wide screen the text wraps there instead of
            // running to the edge; narrower space is simply filled.
            Column(Modifier.widthIn(max = 760.dp)) {
                Text(
                    item.name,
                    color = Color.White,
                    fontSize = if (wide) 38.sp else 26.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = if (wide) 42.sp else 30.sp
                )
                Spacer(Modifier.height(12.dp))
                MetaChips(details, item)
                Spacer(Modifier.height(14.dp))
                // placeholder while the details are still loading
                if (dState.value == null)
                    // The placeholder is full width and 70 dp tall. It is added alongside any plot
                    // already present, not in place of it.
                    Box(Modifier.fillMaxWidth().height(70.dp).clip(RoundedCornerShape(10.dp)).shimmer())
                // Plot, director and cast are each skipped when blank or whitespace, so a missing
                // field leaves no empty line; the plot is cut at six lines with an ellipsis.
                if (details.plot.isNotBlank())
                    Text(
                        details.plot,
                        color = Vx.text.copy(0.9f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                        maxLines = 6,
                        overflow = TextOverflow.Ellipsis
                    )
                if (details.director.isNotBlank())
                    Text(
                        "Direção: ${details.director}",
                        color = Vx.muted,
                        fontSize = 13.sp,
                        maxLines = 1,
                        modifier = Modifier.padding(top = 10.dp)
                    )
                // Unlike the director line, cast has no top padding, so it sits right under the
                // director, or under the plot when there is no director.
                if (details.cast.isNotBlank())
                    Text(
                        "Elenco: ${details.cast}",
                        color = Vx.muted,
                        fontSize = 13.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                Spacer(Modifier.height(20.dp))
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Box(Modifier.focusRequester(play)) {
                        // With a saved position, the label shows that position as formatted by
                        // fmtMs; without one it is the plain watch label.
                        val playLabel =
                            if (resume != null) "Continuar de ${fmtMs(resume.pos)}" else "Assistir"
                        Chip(
                            playLabel,
                            true,
                            Icons.Filled.PlayArrow
                        ) {
                            // Opens a one-item list at index 0 and passes the saved resume.pos as
                            // the last argument, or 0L when there is none.
                            PlayQueue.open(
                                ctx,
                                listOf(item),
                                0,
                                if (resume != null) resume.pos else 0L
                            )
                        }
                    }
                    // Shown only when a saved position exists. It opens the same one-item list but
                    // always passes 0L, so it differs from the play chip only in that argument.
                    if (resume != null) Chip("Do início", icon = Icons.Filled.Replay) {
                        PlayQueue.open(
                            ctx,
                            listOf(item),
                            0,
                            0L
                        )
                    }
                    // details.trailer is placed as the v parameter of a YouTube watch URL, so it
                    // has to be a bare video id rather than a full link.
                    if (details.trailer.isNotBlank()) Chip(
                        "Trailer",
                        icon = Icons.Filled.Theaters
                    ) {
                        // startActivity throws when no app can handle ACTION_VIEW. runCatching
                        // turns that failure, or any other exception from this call, into the
                        // toast instead of a crash.
                        runCatching {
                            ctx.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://www.youtube.com/watch?v=${details.trailer}")
                                )
                            )
                        }
                            .onFailure {
                                toast(
                                    ctx,
                                    "Não há app para abrir o trailer"
                                )
                            }
                    }
                    // The label and icon come from the fav value passed in, not from Store, so the
                    // chip changes after toggleFav only when the caller recomposes with a new fav.
                    Chip(
                        if (fav) "Favorito" else "Favoritar",
                        false,
                        if (fav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder
                    ) {
                        Store.toggleFav(item)
                    }
                }
                // resume.fraction is read inside the progress lambda. The bar is 300 by 4 dp, and
                // 2 dp corners make both ends fully round.
                if (resume != null) {
                    Spacer(Modifier.height(10.dp))
                    LinearProgressIndicator(
                        progress = { resume.fraction },
                        color = Vx.accent2,
                        trackColor = Vx.line,
                        modifier = Modifier
                            .width(300.dp)
                            .height(4.dp)
                            .clip(RoundedCornerShape(2.dp))
                    )
                }
            }

        }

    }
}
