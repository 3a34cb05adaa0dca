/*
 * Gson target for one combined response: system settings, media and news lists, function groups,
 * and the latest draw for each of five lottery types, whose keys match the type codes in
 * LotteryData's companion.
 */
package com.norrator.room

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LotteryDataSet(
    @SerializedName("system") val appCfg : AppCfg,  // System environment parameter Settings
    @SerializedName("media") val mediaItems: List<MediaItem>,
    @SerializedName("news") val newsItems : List<NewsItem>,
    @SerializedName("L649") val lottery: LotteryData,
    @SerializedName("D539") val fiveStar: LotteryData,
    @SerializedName("SL638") val superLottery: LotteryData,
    @SerializedName("L3D") val threeStar: LotteryData,
    @SerializedName("L4D") val fourStar: LotteryData,
    @SerializedName("function") val functionGroups: List<FunctionGroup>,
)
