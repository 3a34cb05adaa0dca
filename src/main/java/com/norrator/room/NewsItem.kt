/*
 * Holds one news entry; Gson fills the image field from the JSON key img.
 */
package com.norrator.room

import com.google.gson.annotations.SerializedName

data class NewsItem(
        val id: Int,
        @field:SerializedName("img") val image: String,
        val text: String,
        val url: String,
        val con: String,
        var category: String
)
