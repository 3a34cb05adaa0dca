package com.norrator.room

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Group table.
 * The category field classifies the group.
 */
@Entity(tableName = "function_group")
@Keep
data class FunctionGroup(
    @PrimaryKey(autoGenerate = true)
    var id: Int=0,    // group Id
    val title: String,  // The group title
    var category: String = "undefined",   // Group category
    @Ignore
    val functions : List<FunctionItem> =listOf(),  // Collection of single function elements
) {
    // Creates a group with only a title
    constructor(title:String) : this(0,title,"undefined", listOf())
}
