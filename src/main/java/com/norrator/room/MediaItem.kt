/*
 * Room row and Gson model for one media entry; Gson reads source and description from the src and
 * text keys, and category is set after parsing.
 */
package com.norrator.room

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep
import androidx.room.Entity

@Keep
@Entity(
    tableName = Shared.MEDIA_ITEM_TABLE,
    primaryKeys = ["src", "type", "category"],
)
data class MediaItem(
    val id: Int,
    val type: String,
    @SerializedName("src")
    val source: String,
    val size: String?,
    @SerializedName("text")
    val description: String,
    val url: String,
    val con: String,
    var category: String,
)
