package com.norrator.room

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson reads only the "function" key into the groups list.
 */
@Keep
data class ToolData(
    @SerializedName("function") val functionGroups: List<FunctionGroup>
)
