/*
 * Outstanding count for one material, with an optional team and the last checkout time.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopOutstandingItem(
    @SerializedName("material_no")
    val materialNo: String,
    val team: String? = null,
    @SerializedName("outstanding_count")
    val outstandingCount: Int,
    @SerializedName("last_checkout_at")
    val lastCheckoutAt: String?
)
