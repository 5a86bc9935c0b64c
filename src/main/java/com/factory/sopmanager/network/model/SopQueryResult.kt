/*
 * Wraps the materials list that a query reply carries.
 */
package com.factory.sopmanager.network.model

data class SopQueryResult(
    val materials: List<SopQueryMaterial>,
)
