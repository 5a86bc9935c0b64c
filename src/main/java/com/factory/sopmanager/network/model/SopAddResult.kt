/*
 * Outcome of an add call, with two counts, either of which may be absent.
 */
package com.factory.sopmanager.network.model

data class SopAddResult(
    val added: Int? = null,
    val recorded: Int? = null
)
