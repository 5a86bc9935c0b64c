/*
 * Holds one material from a query reply for Gson to fill: its number, status, outstanding count
 * and record history.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopQueryMaterial(
    @SerializedName("material_no") val materialNo: String = "",
    @SerializedName("current_status") val currentStatus: String = "returned",
    @SerializedName("outstanding_count") val outstandingCount: Int = 0,
    val records: List<SopQueryRecord> = emptyList(),
)
