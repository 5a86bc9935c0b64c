/*
 * Request body listing material numbers under material_nos, with remarks and team left null unless
 * given.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopTransactionRequest(
    @SerializedName("material_nos")
    val materialNos: List<String>,
    val remarks: String? = null,
    val team: String? = null
)
