/*
 * One Gson-mapped history entry of a material; remarks may be null.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopQueryRecord(
    val id: Int,
    val type: String,
    val operator: String,
    val remarks: String?,
    @SerializedName("created_at") val createdAt: String,
)
