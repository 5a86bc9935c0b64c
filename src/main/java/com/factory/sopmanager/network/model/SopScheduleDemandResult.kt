/*
 * Schedule demand reply: an optional date, the teams, the material items and an optional summary.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopScheduleDemandResult(
    @SerializedName("schedule_date") val scheduleDate: String?,
    val teams: List<String> = emptyList(),
    val materials: List<SopScheduleMaterialItem>,
    val summary: SopScheduleDemandSummary?,
)
