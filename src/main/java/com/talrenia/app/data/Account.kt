/*
 * Account status and connection limits, with every field defaulting to empty or zero.
 */
package com.talrenia.app.data

data class Account(
    val status: String = "",
    val expires: Long = 0,
    val maxConnections: Int = 0,
    val activeConnections: Int = 0,
    val message: String = "",
)
