/*
 * Reply to a removal: how many were removed, which material numbers were, and which weren't found.
 */
package com.factory.sopmanager.network.model

import com.google.gson.annotations.SerializedName

data class SopRemoveOutstandingResult(
    val removed: Int = 0,
    @SerializedName("removed_materials") val removedMaterials: List<String> = emptyList(),
    @SerializedName("not_found") val notFound: List<String> = emptyList(),
)
