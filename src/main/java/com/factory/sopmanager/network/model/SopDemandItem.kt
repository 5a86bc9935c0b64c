/*
 * One demand record for a material, with who raised it, when, whether it is on loan, and its last
 * checkout time.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopDemandItem(
    val id: Int,
    @SerializedName("material_no")
    val materialNo: String,
    val operator: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("is_on_loan")
    val isOnLoan: Boolean = false,
    @SerializedName("last_checkout_at")
    val lastCheckoutAt: String? = null
)
