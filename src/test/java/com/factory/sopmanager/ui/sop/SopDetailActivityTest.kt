/*
 * Drives the loan-detail screen for the saved team. Loans are shown oldest first, with a day count
 * and their folder. A left swipe shows row actions: a return, or a removal that the history
 * records. The test sets the server's clock back to make one loan older. Resuming after the team
 * pref changes shows the other team's loans.
 */
package com.factory.sopmanager.ui.sop

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.Lifecycle
import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.exists
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.util.PrefsManager
import java.time.Clock
import java.time.Duration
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
class SopDetailActivityTest {
    @get:Rule(order = 0)
    val stub = StubServerRule(teams = listOf("A组"))

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * Swipes the row for materialNo to show its buttons, clicks the action button beside that row,
     * then clicks the confirm button.
     */
    private fun swipeAndConfirm(materialNo: String, action: String, confirm: String) {
        // The row's y position is taken before the swipe and used to find the button level with
        // it.
        val y = rule.onNodeWithText(materialNo).fetchSemanticsNode().positionInRoot.y
        rule.onNodeWithText(materialNo).performTouchInput { swipeLeft(startX = right, endX = left - 200f) }
        // Every row has its own actions; take the one beside this card.
        val buttons = rule.onAllNodesWithText(action)
        // Picks the first action button whose vertical bounds contain the row's y.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }].performClick()
        rule.onNodeWithText(confirm).performClick()
    }

    @Test
    fun listsLongestOutFirstAndReturnsOrRemovesBySwipe() {
        runBlocking {
            // With the clock three days back, this checkout is dated three days ago and is the
            // oldest loan.
            stub.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-3))
            stub.api.sopCheckout(SopTransactionRequest(listOf("T3017-02"), team = "A组"))
            // The clock is put back before the other checkouts so they are dated now.
            stub.server.clock = Clock.systemDefaultZone()
            stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01"), team = "A组"))
            stub.api.sopCheckout(SopTransactionRequest(listOf("DT100-3"), team = "B组"))
        }
        val scenario = stub.launch(SopDetailActivity::class.java)
        // DT100-3 belongs to B组, so A组 shows only two.
        rule.waitUntil(10_000) { rule.exists("A组 · 在借中 2 项") }
        val top = { no: String -> rule.onNodeWithText(no).fetchSemanticsNode().positionInRoot.y }
        assert(top("T3017-02") < top("T3006-01"))
        // Three days ago counts as 4 days, since the first day is counted too.
        rule.onNodeWithText("已借出 4天").assertExists()
        rule.onNodeWithText("文件夹 2 · T3017-T3018").assertExists()

        swipeAndConfirm("T3017-02", "归还", "确认归还")
        rule.waitUntil(10_000) { rule.exists("A组 · 在借中 1 项") }
        assertEquals("T3017-02 已归还", ShadowToast.getTextOfLatestToast())

        swipeAndConfirm("T3006-01", "删除", "确认删除")
        rule.waitUntil(10_000) { rule.exists("A组 · 在借中 0 项") }
        assertEquals("T3006-01 已删除", ShadowToast.getTextOfLatestToast())
        // The removal is written to the number's history; the first record holds its remark.
        val history = runBlocking { stub.api.sopQuery("T3006-01") }.data!!.materials.single().records
        assertEquals("删除在借记录", history.first().remarks)

        PrefsManager.setScheduleTeams(listOf("B组"))
        // Resuming reloads with B组, which holds only DT100-3.
        scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(10_000) { rule.exists("B组 · 在借中 1 项") }
        rule.onNodeWithText("DT100-3").assertExists()
    }
}
