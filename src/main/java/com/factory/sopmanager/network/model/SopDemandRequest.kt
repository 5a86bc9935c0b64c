/*
 * Request body that sends a list of material numbers under the key material_nos.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopDemandRequest(
    @SerializedName("material_nos")
    val materialNos: List<String>
)
