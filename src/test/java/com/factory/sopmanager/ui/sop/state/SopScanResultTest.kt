/*
 * Checks the result dialogs of the checkout and return view models when the server state changes
 * between the scan and the submit. Each test scans two numbers, changes one of them straight on
 * the server, then submits. It waits on the main looper for the dialog text.
 */
package com.factory.sopmanager.ui.sop.state

import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The result dialogs when others take or return a scanned number before the submit. */
@RunWith(RobolectricTestRunner::class)
class SopScanResultTest {
    @get:Rule
    val stub = StubServerRule(teams = listOf("A组"))

    @Test
    fun checkoutListsNumbersAlreadyOnLoan() {
        val vm = SopCheckoutViewModel()
        // Scanning waits for the first load to end.
        waitFor { !vm.uiState.value.isLoading }
        vm.onScanned("T3006-01")
        vm.onScanned("T3017-02")
        // Another team takes T3006-01 after it was scanned here.
        runBlocking { stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01"), team = "B组")) }

        vm.submit()
        waitFor { vm.uiState.value.resultDialogMessage != null }
        // Only T3017-02 is recorded; T3006-01 is listed as already on loan.
        assertEquals("成功记录 1 个料号取用\n\n已在借中，未重复记录：\n  · T3006-01", vm.uiState.value.resultDialogMessage)
    }

    @Test
    fun returnListsNumbersNoLongerOut() {
        runBlocking { stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01", "T3017-02"))) }
        val vm = SopReturnViewModel()
        // The scan checks need both loans loaded into the map.
        waitFor { vm.uiState.value.outstandingMap.size == 2 }
        vm.onScanned("T3006-01")
        vm.onScanned("T3017-02")
        // T3006-01 is returned behind the view model's back.
        runBlocking { stub.api.sopReturn(SopTransactionRequest(listOf("T3006-01"))) }

        vm.submit()
        waitFor { vm.uiState.value.resultDialogMessage != null }
        // The one that was returned is listed apart, as no longer having a loan.
        assertEquals(
            "成功归还 1 个料号\n\n已归还：\n  · T3017-02\n\n当前没有借出记录：\n  · T3006-01",
            vm.uiState.value.resultDialogMessage,
        )
    }
}
