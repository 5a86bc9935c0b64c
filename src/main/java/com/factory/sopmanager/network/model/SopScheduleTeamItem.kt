/*
 * Carries one team name and its number of lines, read from the JSON key line_count.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopScheduleTeamItem(
    val team: String,
    @SerializedName("line_count")
    val lineCount: Int = 0,
)
