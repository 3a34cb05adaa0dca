package com.norrator.room

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A single function item belonging to a function group.
 */
@Entity(
    tableName = "function_item",
    foreignKeys = [ForeignKey(
        entity = FunctionGroup::class,
        parentColumns = ["id"],
        childColumns = ["group_id"],
    )],
    indices = [Index(value = ["group_id"])]
)
/**
 * group_id must match an existing function_group id or the foreign key rejects the insert. The
 * index keeps lookups by group_id, such as the group relation, from scanning the table.
 */
@Keep
data class FunctionItem(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @SerializedName("img") val image: String,  // Icon path of the function
    val text: String,   // Title of function
    val url: String?,   // The link address of the function
    val con: String,    // Function description
    var category: String,   // Function category
    @ColumnInfo(name = "group_id")
    val groupId: Int
)
