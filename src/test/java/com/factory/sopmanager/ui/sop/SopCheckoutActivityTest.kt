/*
 * Drives the checkout screen under Robolectric against the stub server and the configured team A组.
 * Scans come in as broadcasts and as key events from a keyboard-style scanner. Rejected and
 * repeated scans raise toasts. The accepted numbers are grouped into folders, one is removed, and
 * the rest are submitted. The test then asks the server what is on loan for the team. The server
 * rule is ordered before the Compose rule, so its URL and settings are saved before any activity
 * is launched.
 */
package com.factory.sopmanager.ui.sop

import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.exists
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.scan
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SopCheckoutActivityTest {
    /**
     * Order 0 starts the server and saves the prefs before the Compose rule sets up.
     */
    @get:Rule(order = 0)
    val stub = StubServerRule(teams = listOf("A组"))

    /**
     * An empty Compose rule launches no activity itself, so the test starts one through
     * stub.launch.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    @Test
    fun scansGroupsAndSubmitsWithTheConfiguredTeam() {
        // Another team already has T3006-01 on loan, so this screen must refuse it.
        runBlocking { stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01"), team = "B组")) }
        val scenario = stub.launch(SopCheckoutActivity::class.java)
        // Waits for the screen to finish its first load before any scan is sent.
        rule.waitUntil(10_000) { rule.exists("暂无模板") }

        rule.scan("T3006-01")
        assertEquals("料号 T3006-01 在借中，不可重复取用", ShadowToast.getTextOfLatestToast())
        rule.scan("T3017-02")
        rule.scan("T3006-02")
        rule.scan("T3006-02")
        // The second scan of T3006-02 is reported as a repeat and is not added again.
        assertEquals("料号 T3006-02 已扫码", ShadowToast.getTextOfLatestToast())
        // A keyboard-wedge scanner types into the hidden input and ends with Enter.
        scenario.onActivity { activity ->
            KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("RA12-7\n".toCharArray())
                .forEach { activity.dispatchKeyEvent(it) }
            // With the screen holding focus in place of the hidden input, an arrow key still moves it.
            activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocus()
        }
        // Records the node that has focus now, so the check below can see that the arrow key moved
        // it.
        val focused = rule.onNode(isFocused()).fetchSemanticsNode().id
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) }
        assertNotEquals(focused, rule.onNode(isFocused()).fetchSemanticsNode().id)
        rule.waitForIdle()

        // Three items: T3017-02, T3006-02 and RA12-7; the refused number and the repeat are not
        // counted.
        rule.onNodeWithText("已扫码 3 项").assertExists()
        // T3006-02 falls in the T3006-3015 folder, so its header shows here.
        rule.onNodeWithText("文件夹 1 · T3006-3015").assertExists()
        rule.onNodeWithText("文件夹 2 · T3017-T3018").assertExists()
        rule.onNodeWithText("文件夹 29 · RA系列").assertExists()
        // Clicks only the remove button that sits beside the T3017-02 row, not any other row's
        // button.
        rule.onNode(hasContentDescription("移除") and hasAnySibling(hasText("T3017-02"))).performClick()
        rule.onNodeWithText("T3017-02").assertDoesNotExist()

        rule.onNodeWithText("提交取用").performClick()
        // Two numbers remain after the removal, so two checkouts are recorded.
        rule.waitUntil(10_000) { rule.exists("成功记录 2 个料号取用") }
        rule.onNodeWithText("知道了").performClick()
        // Closing the dialog empties the scan list, and the wait lasts until the dialog has gone.
        rule.waitUntil(10_000) { rule.exists("已扫码 0 项") && !rule.exists("知道了") }

        val outstanding = runBlocking { stub.api.getOutstandingMaterials("A组") }.data!!.materials
        // The submit used the configured team, so both numbers are now listed as on loan for A组.
        assertEquals(setOf("T3006-02", "RA12-7"), outstanding.map { it.materialNo }.toSet())
        rule.scan("RA12-7")
        assertEquals("料号 RA12-7 在借中，不可重复取用", ShadowToast.getTextOfLatestToast())
    }
}
