package com.norrator.room

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these lists from the JSON keys "media" and "function".
 */
@Keep
data class StoreData(
    @SerializedName("media") val mediaItems: List<MediaItem>,
    @SerializedName("function") val functionGroups: List<FunctionGroup>,
)
