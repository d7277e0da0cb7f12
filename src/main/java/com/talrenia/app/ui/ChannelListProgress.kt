/*
 * Supplies a programme's progress as a lambda that is read on each call.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Program

class ChannelListProgress(private val n: Program) : () -> Float {
    override fun invoke(): Float = n.progress()
}
