/*
 * Summary totals for a schedule demand: all materials, those on loan, and those available.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopScheduleDemandSummary(
    @SerializedName("total_materials") val totalMaterials: Int,
    @SerializedName("on_loan") val onLoan: Int = 0,
    val available: Int = 0,
)
