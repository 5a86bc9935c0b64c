/*
 * Groups a schedule date, which may be null, with its team entries and a total count.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopScheduleTeamsResult(
    @SerializedName("schedule_date")
    val scheduleDate: String?,
    val teams: List<SopScheduleTeamItem> = emptyList(),
    val total: Int = 0,
)
