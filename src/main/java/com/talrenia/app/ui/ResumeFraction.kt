/*
 * A float-returning function object that reads resume.fraction again on every call, not once at
 * construction.
 */
package com.talrenia.app.ui

import com.talrenia.app.data.Resume

internal class ResumeFraction(val resume: Resume) : () -> Float {
    override fun invoke(): Float = resume.fraction
}
