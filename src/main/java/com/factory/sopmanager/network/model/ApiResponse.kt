/*
 * Generic envelope that carries status, code, message and timestamp around a typed payload that
 * may be null.
 */
package com.factory.sopmanager.network.model

data class ApiResponse<T>(
    val success: Boolean,
    val code: Int,
    val message: String,
    val data: T?,
    val timestamp: Long
)
