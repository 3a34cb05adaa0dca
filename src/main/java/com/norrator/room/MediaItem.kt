package com.norrator.room

import androidx.annotation.Keep
import androidx.room.Entity

/**
 * Rows are keyed by src, type and category together, so one src can be stored once per category.
 * Category is mutable so it can be set before insert.
 */
@Keep
@Entity(
    tableName = Shared.MEDIA_ITEM_TABLE,
    primaryKeys = ["src", "type", "category"],
)
data class MediaItem(
    val id: Int,
    val type: String,
    @I3.c_2("src")
    val source: String,
    val size: String?,
    @I3.c_2("text")
    val description: String,
    val url: String,
    val con: String,
    var category: String,
)
