/*
 * A saved bet, kept in Room under the key of numbers, special code and type, that also carries the
 * winning draws matched against it and can be passed between Android components as a Parcelable.
 * The matched draws are not a table column, and the three-argument constructor starts them as an
 * empty list. The parcel form holds the three strings, then a count, then each draw, and CREATOR
 * reads them back in that same order.
 */
package com.norrator.room

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Ignore

@Entity(tableName = "selected_numbers", primaryKeys = ["numbers", "special", "type"])
@Keep
data class SelectedNumbers(
    val numbers : String,   // Bet number
    val special : String,   // Special Code
    val type : String,      // Bet type
    @Ignore var winningNumbersList  : List<LotteryNumbers>    // Winning numbers matched against this bet
) : Parcelable {

    constructor(numbers : String, special : String, type : String) : this(numbers, special, type, listOf())

    /**
     * Counts the winning draws of each prize level (the label kept in winnerCounts).
     */
    fun countByType(): Map<String, Int> = winningNumbersList.groupingBy { it.winnerCounts }.eachCount()

    /**
     * Returns the numbers split on whitespace.
     */
    fun splitNumbers():Array<String> = numbers.trim().split("\\s+".toRegex()).toTypedArray()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(numbers)
        dest.writeString(special)
        dest.writeString(type)
        // The count tells createFromParcel how many LotteryNumbers records follow.
        dest.writeInt(winningNumbersList.size)
        winningNumbersList.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<SelectedNumbers> {
        override fun createFromParcel(parcel: Parcel): SelectedNumbers {
            val numbers : String? = parcel.readString()
            val special : String? = parcel.readString()
            val type : String? = parcel.readString()
            // Reads must mirror writeToParcel's order; the !! below throw if a string came back
            // null.
            val size = parcel.readInt()
            val winningNumbersList = mutableListOf<LotteryNumbers>()
            for (i in 0 until size) {
                winningNumbersList.add(LotteryNumbers.CREATOR.createFromParcel(parcel))
            }
            return SelectedNumbers(numbers!!, special!!, type!!, winningNumbersList)
        }

        override fun newArray(size: Int)= arrayOfNulls<SelectedNumbers>(size)
    }
}
