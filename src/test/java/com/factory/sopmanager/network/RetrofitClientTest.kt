/*
 * Checks that eight callers, all asking the client factory at the same moment with a new base URL,
 * each reach the new server and none keeps the client built for the old address.
 */
package com.factory.sopmanager.network

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.SopStubServer

class RetrofitClientTest {
    @Test
    fun callersAtOnceAfterAUrlChangeAllReachTheNewServer() {
        // First builds a client for port 1, where nothing answers, so each later call has to
        // switch to the new URL to succeed.
        RetrofitClient.getApi("http://127.0.0.1:1/v1/", "张三")
        val server = SopStubServer().start()
        val pool = Executors.newFixedThreadPool(8)
        try {
            // The latch holds all eight tasks until countDown, so their calls to getApi happen
            // together.
            val start = CountDownLatch(1)
            val calls = (1..8).map {
                pool.submit<Boolean> {
                    start.await()
                    runBlocking { RetrofitClient.getApi(server.baseUrl, "张三").getTodayDemand().success }
                }
            }
            start.countDown()
            // get() throws on any failed call, so one caller stuck on the old URL fails the test.
            assertTrue(calls.all { it.get() })
        } finally {
            pool.shutdown()
            server.stop()
        }
    }
}
