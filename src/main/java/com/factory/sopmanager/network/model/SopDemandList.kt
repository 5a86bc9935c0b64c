/*
 * Demand items with a total and an optional date they belong to.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopDemandList(
    @SerializedName("demand_date")
    val demandDate: String? = null,
    val demands: List<SopDemandItem>,
    val total: Int
)
