/*
 * Outstanding material items with the team names and a total count.
 */
package com.factory.sopmanager.network.model

data class SopOutstandingResult(
    val materials: List<SopOutstandingItem>,
    val teams: List<String> = emptyList(),
    val total: Int
)
