/*
 * Checks the detail view model when a return no longer changes anything: the number was returned
 * elsewhere after the list loaded. The test collects events on the main dispatcher and runs the
 * main looper through waitFor. A second request made while the first action runs is ignored. The
 * report says the action did not take effect, and the list reloads.
 */
package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SopDetailViewModelTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun actionThatChangesNothingIsReportedAsNotAppliedAndReloads() {
        runBlocking { stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01", "T3017-02"))) }
        val vm = SopDetailViewModel()
        val messages = mutableListOf<String>()
        // UNDISPATCHED starts collecting at once, so no event sent before the first looper run is
        // lost.
        val collector = CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            vm.events.collect { messages += it }
        }
        // waitFor runs the main looper until both loans from the setup have loaded.
        waitFor { vm.uiState.value.items.size == 2 }
        // The return goes straight to the server, so the view model's list is now out of date.
        runBlocking { stub.api.sopReturn(SopTransactionRequest(listOf("T3006-01"))) }

        vm.askReturn("T3006-01")
        vm.confirmAction()
        // While one action runs, no other can be asked for.
        vm.askRemove("T3017-02")
        assertNull(vm.uiState.value.confirm)

        // The reload drops T3006-01, leaving one item.
        waitFor { messages.isNotEmpty() && vm.uiState.value.items.size == 1 }
        assertEquals(listOf("归还 未生效，该记录可能已被处理"), messages)
        // Cancels the collector so it does not outlive the test.
        collector.cancel()
    }
}
