package com.talrenia.app.ui

import com.talrenia.app.data.Program

// Default content type for an EPG program item: always null.
object ChannelEpgDefaultContentType : (Program) -> Any? {
    /**
     * Returning null for every programme puts all rows in one shared content type.
     */
    override fun invoke(program: Program): Any? = null
}
