/*
 * Lottery results move from a remote JSON endpoint into Room and back to callers as Flows.
 * fetchLotteryNumbersFlow downloads a type's results, drops those without numbers, tags them with
 * the type, saves them and records the fetch time. loadLotteryNumbersByTypeFlow observes the
 * stored rows, and getLatestUpdateTimeByTypeFlow reports when the type was last fetched. The
 * Retrofit service is built lazily on first use.
 */
package com.norrator.room

import com.google.gson.annotations.SerializedName
import com.norrator.base.Logger
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class LotteryNumbersRepository(
    private val lotteryNumbersDao: LotteryNumbersDao,
    private val lotteryNumberHistoryDao: LotteryNumberHistoryDao
) : Marker {

    private val lotteryApiService: LotteryNumbersApi by lazy { createApiService() }

    fun getLatestUpdateTimeByTypeFlow(type: String): Flow<Date> = flow {
        Logger.logInfo(TAG, "getLatestUpdateTimeByTypeFlow invoked!!")
        // A type never fetched reports Date(1), one millisecond after the epoch, so it compares
        // older than any real fetch time.
        val time = lotteryNumberHistoryDao.getHistoryByType(type)?.time ?: Date(1)
        emit(time)
    }.flowOn(Dispatchers.IO)

    fun loadLotteryNumbersByTypeFlow(
        type: String,
        size: Int? = 500
    ): Flow<List<LotteryNumbers>> {
        Logger.logInfo(TAG, "loadLotteryNumbersByTypeFlow($type) invoked!!")
        // size is nullable but forced with !!, so passing null throws; the default of 500 caps the
        // rows returned.
        return lotteryNumbersDao.loadByTypeFlow(type, size!!)
    }

    fun fetchLotteryNumbersFlow(type: String, size: Int): Flow<List<LotteryNumbers>> = flow {
        Logger.logInfo(TAG, "fetchLotteryNumbersFlow invoked!!")
        try {
            Logger.logInfo(TAG, "fetchLotteryNumbersFlow.Fetching lottery numbers for type: $type, size: $size")
            val response = lotteryApiService.getNumbersByKey(toApiKey(type), size)
            // 過濾掉 numbers 為空的資料
            val validNumbers = response.lotteryNumbers.filter { !it.numbers.isNullOrEmpty() }
            // Each row gets the caller's type, so the composite key (term, type) keeps it apart
            // from other types' rows.
            validNumbers.forEach { it.type = type }
            lotteryNumbersDao.saveAll(validNumbers)
            // History is written only after saveAll returns, so a failed save keeps the previous
            // update time.
            lotteryNumberHistoryDao.saveHistory(LotteryNumberHistory(type, Date()))
            emit(validNumbers)
        } catch (e: Exception) {
            Logger.logError(TAG, "fetchLotteryNumbersFlow.Error: ${e.localizedMessage}")
            // Rethrown after logging, so the collector sees the failure, and nothing is emitted
            // for that call.
            throw e
        }
    }.flowOn(Dispatchers.IO)

    private fun toApiKey(type: String): String {
        // Unknown types fall back to l649; for example, "XYZ" requests l649 results, which the
        // fetch then stores under type "XYZ".
        return when (type) {
            "L649" -> "l649"
            "L3D" -> "l3d"
            "L4D" -> "l4d"
            "D539" -> "d539"
            "SL638" -> "sl638"
            else -> {
                "l649"
            }
        }
    }

    private fun createApiService(): LotteryNumbersApi {
        // Both the connect timeout and the read timeout are five seconds.
        val client = OkHttpClient.Builder().readTimeout(5000, TimeUnit.MILLISECONDS)
            .connectTimeout(5000, TimeUnit.MILLISECONDS).build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://lottery.com.tw").addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        return retrofit.create(LotteryNumbersApi::class.java)
    }

    interface LotteryNumbersApi {
        /**
         * With key l649 and list 30, the request path is l649_analysis?list=30&os=json.
         */
        @GET("{key}_analysis")
        suspend fun getNumbersByKey(
            @Path("key") key: String = "l649",
            @Query("list") list: Int = 30,
            @Query("os") os: String = "json"
        ): LotteryResponse
    }

    data class LotteryResponse(
        @SerializedName("lotohis")
        val lotteryNumbers: List<LotteryNumbers>
    )

    private companion object {
        const val TAG = "LotteryNumbersRepository"
    }
}
