/*
 * One drawing result for a lottery type and term. It is read from JSON through the Gson names,
 * stored by Room under the term and type pair, and passed between Android components as a
 * Parcelable.
 */
package com.norrator.room

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity

/**
 * term and type together are the primary key, so each type keeps its own row for a term.
 */
@Entity(tableName = "lottery_numbers", primaryKeys = ["term", "type"])
data class LotteryNumbers(
    val term: String,
    val date: String,
    val miss: String?,
    @SerializedName("num")
    val numbers: String,
    var type: String,
    @SerializedName("num2")
    val special: String?,
    @SerializedName("prize")
    var winnerCounts: String
) : Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them back by position,
     * so the two orders must stay identical.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(term)
        dest.writeString(date)
        dest.writeString(miss)
        dest.writeString(numbers)
        dest.writeString(type)
        dest.writeString(special)
        dest.writeString(winnerCounts)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Trims the string, then splits on runs of whitespace; for example, " 05 12  33 " gives ["05",
     * "12", "33"], while an empty numbers string gives one empty element.
     */
    val numberList: Array<String>
        get() {
            return numbers.trim().split("\\s+".toRegex()).toTypedArray()
        }

    companion object CREATOR : Parcelable.Creator<LotteryNumbers> {
        override fun createFromParcel(parcel: Parcel): LotteryNumbers {
            // Non-null fields are read with !!, so a parcel holding null in one of those places
            // throws; only miss and special may come back null.
            return LotteryNumbers(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LotteryNumbers?> {
            return arrayOfNulls(size)
        }
    }
}
