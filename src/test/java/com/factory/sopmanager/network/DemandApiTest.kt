/*
 * Runs the demand endpoints against a local SopStubServer that each test instance starts and stops
 * afterwards. One checkout puts a number on loan first, so the listed demand can show its loan
 * state. Adds, the list and removals then go through the one client in order, and each step sees
 * what the steps before it changed.
 */
package com.factory.sopmanager.network

import com.factory.sopmanager.network.model.SopAddResult
import com.factory.sopmanager.network.model.SopDemandRequest
import com.factory.sopmanager.network.model.SopTransactionRequest
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.SopStubServer

/** Today's demand through the app's own client: added, listed and removed by id. */
class DemandApiTest {
    private val server = SopStubServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun todaysDemandFollowsAddsAndRemovals() = runBlocking {
        val api = RetrofitClient.getApi(server.baseUrl, "张三")
        api.sopCheckout(SopTransactionRequest(listOf("T3006-01")))
        // Both numbers are new to today's list, so added and recorded are each 2.
        assertEquals(SopAddResult(added = 2, recorded = 2), api.addDemand(SopDemandRequest(listOf("T3006-01", "T3017-02"))).data)
        // Adding a number already on today's list counts nothing as added, so a repeat is not
        // stored a second time.
        assertEquals(0, api.addDemand(SopDemandRequest(listOf("T3006-01"))).data!!.added)

        val list = api.getTodayDemand().data!!
        assertEquals(LocalDate.now().toString(), list.demandDate)
        assertEquals(2, list.total)
        val first = list.demands.first()
        assertEquals("T3006-01" to "张三", first.materialNo to first.operator)
        // This holds only because of the checkout at the start of the test.
        assertTrue(first.isOnLoan)
        assertNotNull(first.lastCheckoutAt)

        assertTrue(api.removeDemand(first.id).success)
        assertEquals(listOf("T3017-02"), api.getTodayDemand().data!!.demands.map { it.materialNo })
        // The same id removed a second time reports failure, since the row is already gone.
        assertFalse(api.removeDemand(first.id).success)
    }
}
