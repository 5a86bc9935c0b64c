package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

// 产线信息，包含线名和员工列表
data class SopScheduleLineInfo(
    @SerializedName("line_name")
    val lineName: String,
    val employees: List<String>
)
