package com.factory.sopmanager.network

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofit: Retrofit? = null
    private var cachedUrl: String = ""
    private var cachedOperator: String = ""

    // Synchronized: view models call this from several IO threads at once, and a caller that
    // saw the new URL cached before the client for it was built would get the old server's.
    @Synchronized
    fun getApi(baseUrl: String, operatorName: String): ApiService {
        if (retrofit == null || cachedUrl != baseUrl || cachedOperator != operatorName) {
            cachedUrl = baseUrl
            cachedOperator = operatorName

            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                // Keep the API key out of the logs
                redactHeader("X-API-KEY")
            }

            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("X-API-KEY", API_KEY)
                        .addHeader("X-Operator-Name", URLEncoder.encode(operatorName, "UTF-8"))
                        .build()
                    chain.proceed(request)
                }
                .addInterceptor(loggingInterceptor)
                .build()

            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit!!.create(ApiService::class.java)
    }

    private const val API_KEY = "YOUR_API_KEY"
}
