package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

// 排班结果中的物料聚合信息
data class SopScheduleMaterialItem(
    @SerializedName("material_name")
    val materialName: String,
    val lines: List<SopScheduleLineInfo>,
    @SerializedName("sop_status")
    val sopStatus: String,
    @SerializedName("order_qty")
    val orderQty: Int? = null,
    @SerializedName("order_category")
    val orderCategory: String? = null,
    @SerializedName("checkout_team")
    val checkoutTeam: String? = null,
    @SerializedName("checkout_operator")
    val checkoutOperator: String?,
    @SerializedName("checkout_at")
    val checkoutAt: String?
)
