/*
 * Loads lottery screen content from a remote endpoint through Retrofit, writes it to Room through
 * the DAO, and emits it as a Flow of UiState values on the IO dispatcher. A fetched response is
 * tagged with categories and persisted before anything is emitted. If a step throws, media and
 * cards are rebuilt from cached "loto" rows and followed by an ErrorState. Full card lists hold
 * one type-2 news card, then type-1 lottery cards sorted by order, then one type-3 card per
 * function group.
 */
package com.norrator.room

import com.norrator.base.BaseCardFragment
import com.norrator.base.CardViewModel
import com.norrator.base.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class LotteryRepository(private val lotteryEchoDao: LotteryEchoDao) : Marker {
    private companion object {
        const val TAG = "LotteryRepository"
    }

    /**
     * Built on first use, so the Retrofit setup is skipped until a fetch runs; lazy is
     * synchronized by default, so concurrent first calls share one instance.
     */
    private val majorApiService by lazy {
        createMajorApiService()
    }

    /**
     * Builds cards from a fresh response. The five slots are listed in fixed order and re-sorted
     * by order, so orders 3, 1, 2 come out 1, 2, 3; the stable sort keeps ties in slot order.
     */
    private fun toDisplayItems(echo: LotteryEcho): List<BaseCardFragment.LotteryCard> {
        val items = ArrayList<BaseCardFragment.LotteryCard>()
        val dataSet = echo.lotteryDataSet
        items.add(BaseCardFragment.LotteryCard(2, dataSet.newsItems))

        val sortedTags = listOf(
            dataSet.superLottery,
            dataSet.lottery,
            dataSet.fiveStar,
            dataSet.fourStar,
            dataSet.threeStar,
        ).sortedBy { it.order }
        items.addAll(sortedTags.map { BaseCardFragment.LotteryCard(1, it) })

        items.addAll(dataSet.functionGroups.map { BaseCardFragment.LotteryCard(3, it) })
        return items
    }

    /**
     * Same layout as toDisplayItems, but from DAO lists; the news list keeps its query order and
     * becomes one type-2 card even when empty.
     */
    private fun buildCombinedItems(
        newsItems: List<NewsItem>,
        lotteryTags: List<LotteryData>,
        functionGroups: List<FunctionGroup>,
    ): List<BaseCardFragment.LotteryCard> {
        val items = ArrayList<BaseCardFragment.LotteryCard>()
        val sortedNews = newsItems
        items.add(BaseCardFragment.LotteryCard(2, sortedNews))

        val sortedTags = lotteryTags.sortedBy { it.order }
        items.addAll(sortedTags.map { BaseCardFragment.LotteryCard(1, it) })

        items.addAll(functionGroups.map { BaseCardFragment.LotteryCard(3, it) })
        return items
    }

    /**
     * Emits media first and cards second, matching the success path, using only rows stored under
     * "loto" by earlier fetches.
     */
    private suspend fun emitFallbackData(collector: FlowCollector<CardViewModel.UiState>) {
        val cachedMedia = lotteryEchoDao.queryItems("loto")
        collector.emit(CardViewModel.UiState.MediaItemsState(cachedMedia))

        val cachedTags = lotteryEchoDao.queryAllTags()
        val cachedNews = lotteryEchoDao.queryGroupItems("loto")
        val cachedGroups = loadCardsByCategory("loto")
        val combinedItems = buildCombinedItems(cachedNews, cachedTags, cachedGroups)
        collector.emit(CardViewModel.UiState.CardsState(combinedItems))
    }

    /**
     * The version query parameter has a default, so callers pass nothing.
     */
    interface MajorApiService {
        @GET("getlottery")
        suspend fun getLotteryInformation(@Query("v") version: String = "and18"): LotteryEcho
    }

    private suspend fun fetchLotteryInformationFromApi(): LotteryEcho {
        val lotteryEcho: LotteryEcho = majorApiService.getLotteryInformation()
        return lotteryEcho
    }

    /**
     * Each group is copied with its functions replaced by the items joined to it, so returned
     * groups carry their children.
     */
    private fun loadCardsByCategory(category: String): List<FunctionGroup> {
        val groupsWithItems = lotteryEchoDao.queryFunctionGroups(category)
        val functionGroups = groupsWithItems.map { groupWithItem ->
            groupWithItem.functionGroup.copy(functions = groupWithItem.functionItems)
        }
        return functionGroups
    }

    /**
     * Five-second connect and read timeouts make a stalled server fail the fetch quickly; Gson
     * parses responses into LotteryEcho.
     */
    private fun createMajorApiService(): MajorApiService {
        val retrofit = Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
                    .build(),
            )
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://lottery.example")
            .build()

        val majorApiService = retrofit.create(MajorApiService::class.java)
        return majorApiService
    }

    /**
     * Categories are assigned before any insert because MediaItem's primary key includes category
     * and this class reads rows back by category. Tool gets an empty media list since only its
     * groups are stored.
     */
    private fun persistLotteryInformation(echo: LotteryEcho) {
        assignRelatedIds("store", echo.store.mediaItems, echo.store.functionGroups)
        assignRelatedIds("tool", emptyList<MediaItem>(), echo.tool.functionGroups)
        assignRelatedIds(
            "loto",
            echo.lotteryDataSet.mediaItems,
            echo.lotteryDataSet.functionGroups,
            echo.lotteryDataSet.newsItems,
        )

        val lotterySet = echo.lotteryDataSet
        lotteryEchoDao.insertFunctions(*lotterySet.mediaItems.toTypedArray())
        lotteryEchoDao.insertItems(*lotterySet.newsItems.toTypedArray())
        lotteryEchoDao.insertGroups(lotterySet.functionGroups)

        // Each lottery slot gets its fixed game code before it is stored
        sequenceOf(
            lotterySet.superLottery,
            lotterySet.lottery,
            lotterySet.fiveStar,
            lotterySet.fourStar,
            lotterySet.threeStar,
        ).forEach { lottery ->
            val normalizedType = when (lottery) {
                lotterySet.superLottery -> "SL638"
                lotterySet.lottery -> "L649"
                lotterySet.fiveStar -> "D539"
                lotterySet.fourStar -> "L4D"
                lotterySet.threeStar -> "L3D"
                else -> lottery.type
            }
            // The response object is changed in place, so toDisplayItems later sees the normalized
            // codes too.
            lottery.type = normalizedType
            lotteryEchoDao.insertTags(lottery)
        }

        lotteryEchoDao.insertFunctions(*echo.store.mediaItems.toTypedArray())
        lotteryEchoDao.insertGroups(echo.store.functionGroups)
        lotteryEchoDao.insertGroups(echo.tool.functionGroups)
    }

    /**
     * Stamps media items, groups, their function items and, when given, news items with the
     * category; only the lottery call passes news. Logs one line per function item.
     */
    private fun assignRelatedIds(
        category: String,
        mediaItems: List<MediaItem>,
        functionGroups: List<FunctionGroup>,
        newsItems: List<NewsItem>? = null,
    ) {
        mediaItems.forEach { it.category = category }
        functionGroups.forEach { functionGroup ->
            functionGroup.category = category
            functionGroup.functions.forEach { functionItem ->
                Logger.logInfo(TAG, "$category/group: ${functionGroup.id}/ functionItem: $functionItem")
                functionItem.category = category
            }
        }
        newsItems?.forEach { it.category = category }
    }

    /**
     * Each collection makes a new network call. A failure in the fetch or persistence is sent to
     * Crashlytics and logged, then cached states precede the ErrorState. If the cache read throws,
     * that exception escapes the flow and no ErrorState is emitted.
     */
    fun fetchLotteryInformationFlow(): Flow<CardViewModel.UiState> = flow {
        Logger.logInfo(TAG, "fetchLotteryInformationFlow invoked!!")
        try {
            val lotteryEcho = fetchLotteryInformationFromApi()
            persistLotteryInformation(lotteryEcho)
            emit(
                CardViewModel.UiState.MediaItemsState(
                    lotteryEcho.lotteryDataSet.mediaItems,
                ),
            )
            emit(
                CardViewModel.UiState.CardsState(
                    toDisplayItems(lotteryEcho),
                ),
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("call api fetchLotteryInformationFromApi failed")
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.logErrorWithThrowable(TAG, "fetchLotteryInformationFlow exception: $e", e)
            // Show the cached data before reporting the error
            emitFallbackData(this)
            this.emit(CardViewModel.UiState.ErrorState(e.message ?: "Unknown error"))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Emits only type-3 cards; "store" also gets a MediaItemsState afterwards. Failures emit
     * ErrorState with no Crashlytics report and no cached fallback.
     */
    fun loadFunctionGroupByCategoryFlow(category: String): Flow<CardViewModel.UiState> = flow {
        try {
            val lotteryCards = loadCardsByCategory(category)
                .map { BaseCardFragment.LotteryCard(3, it) }
            Logger.logInfo("${TAG}.lotteryCards", "$lotteryCards")
            emit(CardViewModel.UiState.CardsState(lotteryCards))
            if (category == "store") {
                val mediaItems = lotteryEchoDao.queryItems(category)
                emit(CardViewModel.UiState.MediaItemsState(mediaItems))
            }
        } catch (e: Exception) {
            Logger.logErrorWithThrowable(TAG, "Error loading function group: ${e.message}", e)
            this.emit(
                CardViewModel.UiState.ErrorState(
                    e.message ?: "Unknown error",
                ),
            )
        }
    }.flowOn(Dispatchers.IO)
}
