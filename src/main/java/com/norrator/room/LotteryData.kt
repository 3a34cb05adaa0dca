package com.norrator.room

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LotteryData(
    val id: Int,
    val date: String, // Date field
    val terms: String,    // Draw term
    val prize: String?,    // First prize
    val miss : String?,
    @SerializedName("number") val numbers : String,    // Winning number
    val special : String?,  // Winning special number
    val url: String,    // The lottery link address
    val con: String,    // Lottery description
    @SerializedName("lotoorder") val order : Int,  // Serialized as lotoorder
    var type : String   // Lottery type
){
    // Lottery type codes
    companion object {
        /**
         * These codes are the JSON keys in LotteryDataSet and the values stored in the type
         * columns of the lottery tables.
         */
        const val TYPE_LOTTERY = "L649"
        const val TYPE_SUPER_LOTTERY = "SL638"
        const val TYPE_FOUR_STAR = "L4D"
        const val TYPE_THREE_STAR = "L3D"
        const val TYPE_FIVE_STAR="D539"
    }
}
