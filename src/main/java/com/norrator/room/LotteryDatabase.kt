package com.norrator.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Room database with four DAOs: lottery numbers, function groups, media items and selected numbers.
 */
@Database(
    entities =
    [
        LotteryNumbers::class,
        FunctionGroup::class,
        FunctionItem::class,
        MediaItem::class,
        NewsItem::class,
        SelectedNumbers::class,
    ],
    version = 1, // Database version
    exportSchema = true
)
/**
 * Date values are stored as Long milliseconds through DateConverter.
 */
@TypeConverters(DateConverter::class)
abstract class LotteryDatabase : RoomDatabase() {
    abstract fun getLotteryDao(): LotteryNumbersDao
    abstract fun getFunctionDao(): LotteryEchoDao
    abstract fun getMediaDao(): LotteryNumberHistoryDao
    abstract fun getSelectedNumbersDao(): SelectedNumbersDao

    // Singleton access to the database instance
    companion object {
        /**
         * Volatile lets threads that skip the lock see an instance published inside it.
         */
        @Volatile
        private var INSTANCE: LotteryDatabase? = null

        fun getDatabase(context: Context): LotteryDatabase {
            // An existing instance is returned without locking, and the build runs only under the
            // lock, after checking again that no other thread built one meanwhile.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is used so the database does not hold on to an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LotteryDatabase::class.java,
                    "lottery_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }

}
