/*
 * Holds the media item table name as a compile-time constant, usable in annotation arguments.
 */
package com.norrator.room

/**
 * Table names shared by the entities and the database implementation.
 */
object Shared {
    const val MEDIA_ITEM_TABLE = "media_item"
}
