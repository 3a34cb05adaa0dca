/*
 * Gson model for one response holding lottery, store and tool data, plus category strings that
 * name each section.
 */
package com.norrator.room

import com.google.gson.annotations.SerializedName

data class LotteryEcho(
    @SerializedName("loto")
    val lotteryDataSet: LotteryDataSet,
    val store: StoreData,
    val tool: ToolData
) {
    companion object {
        const val CATEGORY_LOTTERY = "loto"
        const val CATEGORY_STORE = "store"
        const val CATEGORY_TOOL = "tool"
        const val CATEGORY_UNDEFINED = "undefined"
    }
}
