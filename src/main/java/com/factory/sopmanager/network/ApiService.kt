/*
 * Declares the server endpoints as Retrofit suspend functions, whose paths resolve against the
 * base URL given to RetrofitClient.getApi, which creates the implementation. Every call returns an
 * ApiResponse wrapper around a typed payload, converted by Gson. Retrofit leaves out any @Query
 * argument passed as null, so optional filters simply disappear from the URL.
 */
package com.factory.sopmanager.network

import com.factory.sopmanager.network.model.ApiResponse
import com.factory.sopmanager.network.model.SopAddResult
import com.factory.sopmanager.network.model.SopCheckoutResult
import com.factory.sopmanager.network.model.SopDemandList
import com.factory.sopmanager.network.model.SopDemandRequest
import com.factory.sopmanager.network.model.SopOutstandingResult
import com.factory.sopmanager.network.model.SopQueryResult
import com.factory.sopmanager.network.model.SopRemoveOutstandingRequest
import com.factory.sopmanager.network.model.SopRemoveOutstandingResult
import com.factory.sopmanager.network.model.SopReturnResult
import com.factory.sopmanager.network.model.SopScheduleDemandResult
import com.factory.sopmanager.network.model.SopScheduleTeamsResult
import com.factory.sopmanager.network.model.SopTransactionRequest

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    // ── Query & Transactions ─────────────────────────────────────────────────
    @GET("sop/query")
    suspend fun sopQuery(@Query("keyword") keyword: String?): ApiResponse<SopQueryResult>

    /**
     * Checkout and return send the same SopTransactionRequest body; only the path and the result
     * type differ.
     */
    @POST("sop/checkout")
    suspend fun sopCheckout(@Body request: SopTransactionRequest): ApiResponse<SopCheckoutResult>

    @POST("sop/return")
    suspend fun sopReturn(@Body request: SopTransactionRequest): ApiResponse<SopReturnResult>

    // ── Demand ───────────────────────────────────────────────────────────────
    @POST("sop/demand")
    suspend fun addDemand(@Body request: SopDemandRequest): ApiResponse<SopAddResult>

    /**
     * With the default null date, the request goes out as plain sop/schedule-teams with no date
     * parameter.
     */
    @GET("sop/schedule-teams")
    suspend fun getSopScheduleTeams(@Query("date") date: String? = null): ApiResponse<SopScheduleTeamsResult>

    /**
     * Date is required here while teams stays optional; teams is sent as a single string value,
     * not a repeated parameter.
     */
    @GET("sop/schedule-demand")
    suspend fun getSopScheduleDemand(
        @Query("date") date: String,
        @Query("teams") teams: String? = null
    ): ApiResponse<SopScheduleDemandResult>

    /**
     * Takes no arguments, so nothing in the request names the day.
     */
    @GET("sop/demand")
    suspend fun getTodayDemand(): ApiResponse<SopDemandList>

    /**
     * The id fills the path, so id 42 calls DELETE sop/demand/42; the payload is typed Any,
     * leaving callers no typed result.
     */
    @DELETE("sop/demand/{id}")
    suspend fun removeDemand(@Path("id") id: Int): ApiResponse<Any>

    // ── Outstanding ──────────────────────────────────────────────────────────
    @GET("sop/outstanding")
    suspend fun getOutstandingMaterials(
        @Query("teams") teams: String? = null
    ): ApiResponse<SopOutstandingResult>

    /**
     * Outstanding items are removed through a POST with a request body rather than a DELETE.
     */
    @POST("sop/outstanding/remove")
    suspend fun removeOutstanding(@Body request: SopRemoveOutstandingRequest): ApiResponse<SopRemoveOutstandingResult>
}
