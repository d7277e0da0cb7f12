package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.talrenia.app.data.Repo
import com.talrenia.app.data.Store

/**
 * Shared composable item lambdas used by the settings list.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SettingsScreenKt` {
  /**
   * Each entry is cast to the three-argument form (item scope, Composer, change flags) that a lazy
   * list item calls. The class-level UNCHECKED_CAST suppression covers these casts.
   */
  internal val `lambda-1`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -752790552, false, @Composable { _: LazyItemScope ->
    Group("Qualidade da imagem e do som")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-2`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -873427055, false, @Composable { _: LazyItemScope ->
    Group("Lista")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-3`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      476893197, false, @Composable { _: LazyItemScope ->
    Group("Reprodu\u00e7\u00e3o")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-4`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1333010388, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.Loop
    // Only 0 and 1 have their own labels. Any other loopMode value, including ones cycleLoopMode
    // might add later, is shown as "nenhum".
    val headline = "Modo de repetição" + if (Store.loopMode == 0) {
        "listas"
      } else if (Store.loopMode == 1) {
        "um vídeo"
      } else {
        "nenhum"
      }
    val supporting = "Quando acabar: repetir sempre / reprisar um vídeo / só parar"
    SettingRow(imageVector, headline, supporting) {
      Store.cycleLoopMode()
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-5`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1152053323, false, @Composable { _: LazyItemScope ->
    val items = Store.ACCENTS
    // The row receives its index i, but a tap stores the pair's second value, not i. Keep ACCENTS
    // ordered the way the rows are shown.
    items.forEachIndexed { i, item ->
      ColorSwatchRow(Store.accent, i) {
        Store.accent = item.second
      }
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-6`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -657850262, false, @Composable { _: LazyItemScope ->
    val items = Store.ROWSTYLES
    // Same pattern as the accent rows: the index goes to the row, and the pair's second value is
    // what gets stored in rowStyle.
    items.forEachIndexed { i, item ->
      ColorSwatchRow(Store.rowStyle, i) {
        Store.rowStyle = item.second
      }
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-7`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1827213449, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.Autorenew
    val headline = "Atualização automática do catálogo"
    // The subtitle comes from the current autoRefreshHours, so it changes whenever cycleInterval
    // changes that value.
    val supporting = Store.intervalLabel(Store.autoRefreshHours)
    SettingRow(imageVector, headline, supporting) {
      Store.cycleInterval()
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-8`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      611459727, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.Favorite
    val headline = "Marco de vida privado (\uD83D\uDC97)"
    val supporting = "Conta os canais que você favoritou.\nO número aparece em Configurações e na tela de Favoritos. Só você vê, ninguém mais."
    // The empty click handler makes this an informational row. Tapping it changes nothing.
    SettingRow(imageVector, headline, supporting) { }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-9`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1198443858, false, @Composable { _: LazyItemScope ->
    Group("Aparência")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-10`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1286619853, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.Bedtime
    val headline = "Desligar sozinho"
    // Zero means the timer is off. Any other value is shown as a number of minutes.
    val supporting = if (Store.sleepMinutes == 0) {
        "Desligado"
      } else {
        "Depois de " + Store.sleepMinutes + " minutos de v\u00eddeo"
      }
    SettingRow(imageVector, headline, supporting) {
      // Step to the next sleep timer option, wrapping back to "off"
      val opts = listOf(0, 30, 60, 90, 120)
      // indexOf returns -1 for a value not in opts, so the next tap resets to 0 (off). For
      // example, 60 sits at index 2 and moves to 90, while 120 sits at index 4 and wraps, since
      // (4+1)%5 = 0.
      Store.sleepMinutes = opts[(opts.indexOf(Store.sleepMinutes) + 1) % opts.size]
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-11`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -523283732, false, @Composable { _: LazyItemScope ->
    Group("Controle dos pais e listas")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-12`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      151876394, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.VisibilityOff
    // The count is read during composition, so it reflects the list at the time this row is drawn.
    val headline = "Categorias ocultas: " + Store.hiddenCats().size
    val supporting = "Toque para mostrar todas de novo (segure uma categoria para ocultar)"
    SettingRow(imageVector, headline, supporting) {
      Store.unhideAllCats()
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-13`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -1658027191, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.Block
    val headline = "Canais escondidos: " + Store.badChannels().size
    val supporting = "Canais marcados como \"n\u00e3o funciona\". Toque para trazer de volta"
    SettingRow(imageVector, headline, supporting) {
      // The stored marks are cleared first, then Repo's in-memory data, so both are emptied by one
      // tap.
      Store.clearBad()
      Repo.clearMemory()
    }
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-14`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -982867065, false, @Composable { _: LazyItemScope ->
    Group("Sobre")
  }) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda-15`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1502196646, false, @Composable { _: LazyItemScope ->
    val imageVector = Icons.Filled.Info
    val headline = "TalreNia 1.0.3"
    val supporting = "ExoPlayer + VLC \u00b7 HLS, DASH, TS, RTMP, RTSP, MMS, MP4, MKV e mais"
    SettingRow(imageVector, headline, supporting) { }
  }) as Function3<LazyItemScope, Composer, Int, Unit>
}
