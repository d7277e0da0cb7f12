/*
 * Closed set of states an engine reports to its listener; only Error carries a message.
 */
package com.talrenia.app.player

sealed class EngineEvent {
    object Ready : EngineEvent()
    object Buffering : EngineEvent()
    object Ended : EngineEvent()
    data class Error(val message: String) : EngineEvent()
}
