package com.talrenia.app.player

/** Uma faixa de áudio ou legenda oferecida pelo motor. */
data class TrackOpt(val id: String, val label: String, val selected: Boolean)
