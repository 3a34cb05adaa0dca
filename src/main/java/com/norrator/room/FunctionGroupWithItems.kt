package com.norrator.room

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Joint query output representing a group and its function items
 */
data class FunctionGroupWithItems(
    @Embedded
    val functionGroup: FunctionGroup,
    @Relation(
        parentColumn = "id",
        entityColumn = "group_id"
    )
    val functionItems: List<FunctionItem>
)
