/*
 * Return reply: the recorded count, the returned material numbers, and those that were not checked
 * out.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopReturnResult(
    val recorded: Int = 0,
    @SerializedName("returned_materials") val returnedMaterials: List<String> = emptyList(),
    @SerializedName("not_checked_out") val notCheckedOut: List<String> = emptyList(),
)
