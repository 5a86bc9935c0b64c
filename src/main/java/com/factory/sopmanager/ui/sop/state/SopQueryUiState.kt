/*
 * Search screen state: the query text, loading and searched flags, and the materials the last
 * query returned.
 */
package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.network.model.SopQueryMaterial

data class SopQueryUiState(
    val query: String = "",
    val isLoading: Boolean = false,
    val hasSearched: Boolean = false,
    val results: List<SopQueryMaterial> = emptyList()
)
