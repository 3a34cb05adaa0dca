/*
 * Room data access for news items, lottery tags, media items and function groups with their items.
 * Most inserts use REPLACE, so a row whose primary key already exists is overwritten.
 * insertFunctionItems uses the default strategy, so a duplicate key makes it throw.
 * saveFunctionGroups must insert the groups before their items, because each item's groupId comes
 * from the row id returned for its group.
 */
package com.norrator.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.norrator.base.Logger

@Dao
interface LotteryEchoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItems(vararg items: NewsItem)

    @Query("SELECT * FROM lottery_tags")
    fun queryAllTags(): List<LotteryData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTags(vararg items: LotteryData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFunctions(vararg items: MediaItem)

    @Transaction
    @Query("SELECT * FROM media_function_items where category = :type")
    fun queryItems(type: String): List<MediaItem>


    @Insert
    fun insertFunctionItems(vararg items: FunctionItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroup(functionGroup: FunctionGroup): Long

    fun saveFunctionGroups(functionGroups: List<FunctionGroup>) {
        // insertGroup returns the new row id, so groupIds lines up index for index with
        // functionGroups; for example, ids [7, 8] give every function of the first group groupId
        // 7.
        val groupIds = functionGroups.map { insertGroup(it) }
        Logger.logInfo("LotteryEchoDao", "groupIds: $groupIds")

        val functionItems = mutableListOf<FunctionItem>()

        functionGroups.forEachIndexed { index, functionGroup ->
            val itemsWithGroupId = functionGroup.functions.map {
                it.copy(groupId = groupIds[index].toInt())
            }
            Logger.logInfo("LotteryEchoDao", "itemsWithGroupId: $itemsWithGroupId")
            functionItems.addAll(itemsWithGroupId)
        }
        Logger.logInfo("LotteryEchoDao", "functionItems: $functionItems")

        // All items go in one vararg call after every group has its id.
        insertFunctionItems(*functionItems.toTypedArray())
    }

    /**
     * Saves the groups and their items in one transaction.
     */
    @Transaction
    fun insertGroups(functionGroups: List<FunctionGroup>)

    /**
     * order is back-quoted because it is an SQL keyword.
     */
    @Query("SELECT * FROM function_groups WHERE category = :category ORDER BY `order`")
    fun queryFunctionGroups(category: String): List<FunctionGroupWithItems>


    @Query("SELECT * FROM function_groups WHERE category = :category ORDER BY `order`")
    fun queryGroupItems(category: String): List<NewsItem>

}
