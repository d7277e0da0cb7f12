/*
 * Shared Compose building blocks for the browsing screens, plus the pure helpers they rely on. The
 * helpers detect TV or wide layouts, format clock times and durations, derive initials, pick a
 * stable badge color from a name, and strip accents. FocusBox is the common focus-and-click
 * wrapper: PosterCard, ChannelCard and Chip all draw inside it and restyle themselves from the
 * focused flag it passes to their content. Artwork goes through Img, which falls back to an
 * initials Badge when the URL is blank or loading fails, and loading skeletons use the shimmer
 * modifier. No state is shared between components; each one keeps its own remembered state.
 */
package com.talrenia.app.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.talrenia.app.data.Item
import com.talrenia.app.data.Kind
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ======================= COMPONENTES UI REUTILIZÁVEIS =======================

/** TV quando o modo de UI é televisão ou o aparelho declara suporte a leanback. */
fun Context.isTvDevice(): Boolean {
    // The `as?` cast and the `?.` call let a null or unexpected service fall through to the
    // package-feature check instead of throwing.
    val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
    // Either leanback feature is enough, so a device not currently in television UI mode is still
    // treated as a TV.
    return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        || packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY)
}

/**
 * The remember has no key, so the check runs once for this composition position and is not
 * repeated on recomposition, even if the context changes.
 */
@Composable
fun rememberIsTv(): Boolean {
    val ctx = LocalContext.current
    return remember { ctx.isTvDevice() }
}

/** Layout “largo” (TV/tablet). */
@Composable
fun isWide(): Boolean {
    val cfg = LocalConfiguration.current
    // Examples: a 900dp-wide portrait screen is wide; a 700dp landscape screen is wide; a 700dp
    // portrait screen is wide only on a TV.
    return rememberIsTv() || cfg.screenWidthDp >= 840 || (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE && cfg.screenWidthDp >= 600)
}

// ---------- helpers ----------
fun hhmm(epochSec: Long): String =
    SimpleDateFormat("HH:mm", Locale("pt", "BR")).format(Date(epochSec * 1000))

/**
 * Example: 3_725_000 ms gives total 3725 s, so h=1, m=2, s=5 and the result is "1:02:05". 59_999
 * ms gives "00:59". Negative input is clamped to "00:00".
 */
fun fmtMs(ms: Long): String {
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600; val m = (total % 3600) / 60; val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/**
 * Example: "Rede Nacional de Notícias [4K] (SP)" loses its bracketed and parenthesized parts and
 * the stop word "de", leaving "RNN". Words with no letter or digit are dropped by mapNotNull, at
 * most three initials are kept, and an empty result becomes "TV".
 */
fun initials(name: String): String {
    val stop = setOf("de","da","do","das","dos","e","the","of","hd","fhd","sd","4k","uhd","tv")
    val words = name.replace(Regex("\\(.*?\\)|\\[.*?]"), " ")
        .split(Regex("\\s+")).filter { it.isNotBlank() && it.lowercase() !in stop }
    return words.mapNotNull { it.firstOrNull { c -> c.isLetterOrDigit() }?.uppercaseChar() }
        .take(3).joinToString("").ifBlank { "TV" }
}

/**
 * There are eight fixed ARGB colors, and badgeColor picks one per name.
 */
private val badgeColors = listOf(0xFF8C2F39,0xFF2F5D8C,0xFF2F8C66,0xFF6B4A8C,0xFF8C6A2F,0xFF2F7A7A,0xFF8C4A2F,0xFF4A5A8C)
    .map { Color(it) }
/**
 * Masking with 0x7fffffff clears the sign bit, so a negative hashCode still gives an index from 0
 * to 7. String.hashCode is deterministic, so the same name always gets the same color.
 */
fun badgeColor(name: String): Color =
    badgeColors[(name.hashCode() and 0x7fffffff) % badgeColors.size]

/** Remove acentos e converte para minúsculas. */
fun normalize(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

// ---------- caixa focável (escala + borda ao focar) ----------
@Composable
fun FocusBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(14.dp),
    focusScale: Float = 1.07f,
    onLong: (() -> Unit)? = null,
    onFocus: ( (Boolean) -> Unit)? = null,
    onClick: () -> Unit,
    content: @Composable BoxScope.(Boolean) -> Unit
) {
    // This is updated only by onFocusChanged and passed to content, so children such as Chip can
    // change their look while focused.
    var focused by remember { mutableStateOf(false) }
    // A damping ratio of 0.6 is underdamped, so the scale briefly overshoots focusScale before
    // settling.
    val scale by animateFloatAsState(if (focused) focusScale else 1f,
        spring(dampingRatio = 0.6f, stiffness = 400f), label = "s")
    // Unfocused boxes keep a transparent 3dp border rather than none, so gaining focus changes
    // only the color, not the layout.
    val border by animateColorAsState(if (focused) Vx.accent2 else Color.Transparent, tween(180), label = "b")
    val src = remember { MutableInteractionSource() }
    // Scale comes first, so the clip, border and ripple all grow with the box. The border is drawn
    // inside the clipped shape, and onFocusChanged sits before combinedClickable so it observes
    // the focus that the clickable provides.
    Box(
        modifier = modifier
            .scale(scale)
            .onFocusChanged { focused = it.isFocused; onFocus?.invoke(it.isFocused) }
            .clip(shape)
            .border(3.dp, border, shape)
            .combinedClickable(src, ripple(), onLongClick = onLong, onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) { content(focused) }
}

// ---------- shimmer / skeletons ----------
@Composable
fun Modifier.shimmer(): Modifier {
    // Each call creates its own infinite transition, so every shimmering box animates
    // independently.
    val t = rememberInfiniteTransition(label = "sh")
    // x moves linearly from -400 to 1400 px every 1300 ms and then restarts. The gradient spans
    // 400 px to the right and 200 px down from x, forming a diagonal light band that sweeps
    // across.
    val x by t.animateFloat(-400f, 1400f,
        infiniteRepeatable(tween(1300, easing = LinearEasing)), label = "x")
    return background(Brush.linearGradient(
        listOf(Vx.card, Vx.line, Vx.card),
        start = Offset(x, 0f), end = Offset(x + 400f, 200f)))
}

@Composable
fun ShimmerRow(cardW: Dp, cardH: Dp, count: Int = 8) {
    Row(Modifier.padding(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top) {
        repeat(count) {
            Box(Modifier.size(cardW, cardH).clip(RoundedCornerShape(14.dp)).shimmer())
        }
    }
}

/** Célula de carregamento da grelha: caixa 2:3 com shimmer. */
@Composable
fun Placeholder() {
    // The 2:3 ratio and 14dp corners match the PosterCard poster area, so swapping placeholders
    // for real cards does not shift the grid.
    Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(14.dp)).shimmer())
}

// ---------- imagem c/ fallback + initials badge ----------
@Composable
fun Badge(name: String, modifier: Modifier = Modifier, big: Boolean = false) {
    // Both the background color and the initials come from name, so the same title looks the same
    // wherever it falls back to a badge.
    Box(modifier.background(badgeColor(name)), contentAlignment = Alignment.Center) {
        Text(initials(name), color = Color.White,
            fontSize = if (big) 30.sp else 16.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun Img(url: String, name: String, modifier: Modifier = Modifier, fit: Boolean = false, big: Boolean = false) {
    // A blank URL shows the badge straight away and makes no image request.
    if (url.isBlank()) { Badge(name, modifier, big); return }
    // While loading, a plain filled box is shown. On a load error, the badge fills the whole area.
    SubcomposeAsyncImage(
        model = url, contentDescription = name, modifier = modifier,
        contentScale = if (fit) ContentScale.Fit else ContentScale.Crop,
        loading = { Box(Modifier.fillMaxSize().background(Vx.card)) },
        error = { Badge(name, Modifier.fillMaxSize(), big) }
    )
}

// ---------- poster card (filmes / séries) ----------
@Composable
fun PosterCard(item: Item, cardW: Dp, onClick: () -> Unit, modifier: Modifier = Modifier, progress: Float = 0f, subtitle: String = "", onLong: (() -> Unit)? = null) {
    Column(modifier.width(cardW)) {
        // The poster is fixed at 2:3 of cardW. For example, a 120dp card has a 180dp-tall poster,
        // with the title lines below it.
        FocusBox(Modifier.fillMaxWidth().aspectRatio(2f / 3f), onLong = onLong, onClick = onClick) {
            Img(item.logo, item.name, Modifier.fillMaxSize().background(Vx.card), false, big = true)
            // The rating pill appears only when a rating is present, so unrated items show a clean
            // poster.
            if (item.rating.isNotBlank()) {
                Row(Modifier.align(Alignment.TopEnd).padding(6.dp)
                    .clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(.65f))
                    .padding(horizontal = 6.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("★ ${item.rating}", color = Vx.warn, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
            // The progress bar is shown only for a positive progress value, so the default 0f
            // hides it.
            if (progress > 0f) LinearProgressIndicator(progress = { progress },
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(5.dp),
                color = Vx.accent2, trackColor = Color.Black.copy(.5f))
        }
        Spacer(Modifier.height(8.dp))
        Text(item.name, color = Vx.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A non-blank subtitle replaces the year. If both are blank, the second line is left out
        // and the card is shorter.
        val sub = subtitle.ifBlank { item.year }
        if (sub.isNotBlank()) Text(sub, color = Vx.muted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// ---------- canal ----------
@Composable
fun ChannelCard(
    item: Item, now: String, progress: Float, cardW: Dp, onClick: () -> Unit,
    modifier: Modifier = Modifier, onLong: (() -> Unit)? = null, label: String = ""
) {
    Column(modifier.width(cardW)) {
        FocusBox(Modifier.fillMaxWidth().aspectRatio(1.6f), onLong = onLong, onClick = onClick) {
            // A gradient fills the 1.6:1 tile first, so a logo drawn with Fit has a background
            // behind its letterboxed edges.
            Box(Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Vx.card, Vx.panel))))
            // Real logos get 22dp of inset. The badge fallback, used when the logo is blank, fills
            // the tile edge to edge.
            Img(item.logo, item.name, Modifier.fillMaxSize().padding(if (item.logo.isBlank()) 0.dp else 22.dp), fit = true, big = true)
            if (label.isNotBlank()) Text(
                label, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                    .clip(RoundedCornerShape(6.dp)).background(Vx.accent).padding(horizontal = 6.dp, vertical = 2.dp)
            )
            if (progress > 0f) LinearProgressIndicator(progress = { progress },
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(4.dp),
                color = Vx.accent2, trackColor = Color.Black.copy(.4f))
        }
        Spacer(Modifier.height(8.dp))
        // A positive num is prefixed with two spaces, for example num 7 and "Canal X" give "7
        // Canal X". Zero or negative numbers are hidden.
        Text((if (item.num > 0) "${item.num}  " else "") + item.name, color = Vx.text,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // basicMarquee scrolls the current-program text horizontally when it is wider than the
        // card, instead of cutting it off with an ellipsis.
        if (now.isNotBlank()) Text(now, color = Vx.muted, fontSize = 11.sp, maxLines = 1,
            modifier = Modifier.basicMarquee())
    }
}

// ---------- chip ----------
@Composable
fun Chip(text: String, selected: Boolean = false, icon: ImageVector? = null, onClick: () -> Unit) {
    val bg by animateColorAsState(if (selected) Vx.accent else Vx.card, label = "c")
    // RoundedCornerShape(50) means 50 percent corners, which makes a pill. The parameter f is
    // FocusBox's focus flag: a focused chip that is not selected switches to the line color, while
    // a selected chip keeps its animated accent even when focused.
    FocusBox(onClick = onClick, shape = RoundedCornerShape(50), focusScale = 1.08f) { f ->
        Row(Modifier.background(if (f && !selected) Vx.line else bg)
            .padding(horizontal = 16.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) { Icon(icon, null, Modifier.size(16.dp), tint = Color.White); Spacer(Modifier.width(6.dp)) }
            Text(text, color = Color.White, fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1)
        }
    }
}

@Composable
fun InfoPill(text: String, bg: Color = Vx.line) {
    Text(text, color = Vx.text, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(bg).padding(horizontal = 12.dp, vertical = 5.dp))
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    // The 24dp start and end padding lines titles up with ShimmerRow's row padding.
    Text(text, color = Vx.text, fontSize = 19.sp, fontWeight = FontWeight.Bold,
        modifier = modifier.padding(start = 24.dp, end = 24.dp, top = 22.dp, bottom = 12.dp))
}

@Composable
fun EmptyState(icon: ImageVector, title: String, text: String, modifier: Modifier = Modifier) {
    // Centers a circular icon, a title and a body text in a column padded by 40dp on every side.
    Column(modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(84.dp).clip(CircleShape).background(Vx.card), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(40.dp), tint = Vx.accent2)
        }
        Spacer(Modifier.height(16.dp))
        Text(title, color = Vx.text, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(text, color = Vx.muted, fontSize = 14.sp, lineHeight = 20.sp)
    }
}

/**
 * The when has no else branch, so adding a Kind value stops this from compiling until a label for
 * it is added.
 */
fun kindLabel(k: Kind) = when (k) { Kind.LIVE->"Canais"; Kind.VOD->"Filmes"; Kind.SERIES->"Séries"; Kind.EPISODE->"Episódios" }
