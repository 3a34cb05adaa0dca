package com.norrator.room

import androidx.annotation.Keep

/**
 * Gson fills these flags from the "system" object of LotteryDataSet.
 */
@Keep
data class AppCfg(
    val exp1: Int,
    val exp2: Int,
    val iad : Boolean,  // Interstitial ad switch
    val openad : Boolean,  // App open ad switch
)
