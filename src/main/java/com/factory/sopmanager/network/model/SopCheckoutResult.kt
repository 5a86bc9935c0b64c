/*
 * Result of a checkout, holding a count of recorded entries and material numbers split into newly
 * and already checked-out lists.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopCheckoutResult(
    val recorded: Int = 0,
    @SerializedName("checked_out_materials")
    val checkedOutMaterials: List<String> = emptyList(),
    @SerializedName("already_checked_out")
    val alreadyCheckedOut: List<String> = emptyList()
)
