/*
 * Drives the return screen with two numbers on loan. A scan of a number not on loan is refused
 * with a toast, and a repeat scan gets its own toast. Accepted rows show their folder and loan
 * time. One row is removed before the submit, so after the result dialog only that row is still on
 * loan.
 */
package com.factory.sopmanager.ui.sop

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.exists
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.scan
import com.factory.sopmanager.util.DisplayTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SopReturnActivityTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    @Test
    fun onlyOutstandingNumbersAreScannedAndReturned() {
        val takenAt = runBlocking {
            // Both numbers share a single checkout, so they have the same loan time and subtitle.
            stub.api.sopCheckout(SopTransactionRequest(listOf("T3017-02", "DT100-3"), team = "B组"))
            stub.api.getOutstandingMaterials().data!!.materials.first().lastCheckoutAt
        }
        stub.launch(SopReturnActivity::class.java)
        // Two on loan, none scanned yet.
        rule.waitUntil(10_000) { rule.exists("当前在借中 2 项，本次已扫码 0 项") }

        rule.scan("T3006-01")
        // T3006-01 is not on loan, so it is not added.
        assertEquals("料号 T3006-01 当前没有待归还记录，不进行操作", ShadowToast.getTextOfLatestToast())
        rule.scan("T3017-02")
        rule.scan("DT100-3")
        rule.scan("T3017-02")
        assertEquals("料号 T3017-02 已扫码", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("文件夹 2 · T3017-T3018").assertExists()
        rule.onNodeWithText("文件夹 17 · DT系列").assertExists()
        // Taken today counts as 1 day, since the first day is counted.
        val subtitle = "当前在借中 | 已借出 1天 | 取用于 ${DisplayTimeFormatter.formatServerDateTime(takenAt)}"
        // Both rows carry the same subtitle, so exactly two nodes match.
        rule.onAllNodes(hasText(subtitle)).assertCountEquals(2)
        rule.onNode(hasContentDescription("移除") and hasAnySibling(hasText("DT100-3"))).performClick()
        // Removing a scanned row lowers only the scanned count.
        rule.onNodeWithText("当前在借中 2 项，本次已扫码 1 项").assertExists()

        rule.onNodeWithText("提交归还").performClick()
        rule.waitUntil(10_000) { rule.exists("成功归还 1 个料号\n\n已归还：\n  · T3017-02") }
        rule.onNodeWithText("确定").performClick()
        // After the dialog, the list reloads with one still on loan and the scan list empty.
        rule.waitUntil(10_000) { rule.exists("当前在借中 1 项，本次已扫码 0 项") }
        val outstanding = runBlocking { stub.api.getOutstandingMaterials() }.data!!.materials
        assertEquals(listOf("DT100-3"), outstanding.map { it.materialNo })
    }
}
