/*
 * Request body listing material numbers to remove, plus an optional reason.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopRemoveOutstandingRequest(
    @SerializedName("material_nos") val materialNos: List<String>,
    val reason: String? = null,
)
