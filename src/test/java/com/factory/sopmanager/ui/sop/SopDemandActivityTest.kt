/*
 * Drives the demand screen against a schedule cut to rows whose day is below 3. The screen opens
 * on tomorrow's tab. Rows are shown in a set order, with the loaned number last, and the counts
 * show how many are on loan. Team chips filter the list, and date tabs switch to another day. The
 * screen reloads on refresh and when it resumes after the team prefs change. A late answer for an
 * earlier day must not replace the day the user has chosen.
 */
package com.factory.sopmanager.ui.sop

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.exists
import com.factory.sopmanager.network.model.SopTransactionRequest
import com.factory.sopmanager.util.DisplayTimeFormatter
import com.factory.sopmanager.util.PrefsManager
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stub.SopStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class SopDemandActivityTest {
    /**
     * Keeping only rows with day below 3 leaves the tab three days ahead with no schedule.
     */
    @get:Rule(order = 0)
    val stub = StubServerRule(schedule = SopStubServer.loadSchedule().filter { it.day < 3 })

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * Gives the tab label for the date that many days from today, in M/d form; for example, 5
     * March is "3/5".
     */
    private fun tab(days: Long) = LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("M/d"))

    /** The material names on screen, top to bottom. */
    private fun shownMaterials(vararg names: String) = names
        .filter { rule.exists(it) }
        .sortedBy { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }

    @Test
    fun showsSortedDemandOfTheChosenDayAndFiltersByTeam() {
        val takenAt = runBlocking {
            stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01"), team = "C组"))
            // Reads back the server's checkout time, so the expected row text is built from the
            // same value the screen shows.
            stub.api.getOutstandingMaterials().data!!.materials.single().lastCheckoutAt
        }
        stub.launch(SopDemandActivity::class.java)
        rule.waitUntil(10_000) { rule.exists("T3048C-05") }

        val day1 = arrayOf("T3006-01", "T3017-02", "DT100-3", "T3048C-05")
        // The one loaned number, T3006-01, comes last; the three not yet taken keep the order
        // given.
        assertEquals(listOf("T3017-02", "DT100-3", "T3048C-05", "T3006-01"), shownMaterials(*day1))
        rule.onNodeWithText("1/4 在借中").assertExists()
        // Four rows, one on loan, three not yet taken.
        rule.onNodeWithText("共 4 个料号，在借中 1，未取用 3").assertExists()
        rule.onNodeWithText("样品 20").assertExists()
        rule.onNodeWithText("C组").assertExists()
        rule.onNodeWithText("${StubServerRule.OPERATOR} · ${DisplayTimeFormatter.formatServerDateTime(takenAt)}").assertExists()

        rule.onNodeWithText("B组").performClick()
        rule.waitUntil(10_000) { rule.exists("T3017-02") && !rule.exists("DT100-3") }
        // Only B组's rows stay, in the same order, with the loaned one still last.
        assertEquals(listOf("T3017-02", "T3006-01"), shownMaterials(*day1))
        rule.onNodeWithText("A组").performClick()
        // Picking A组 next still shows T3017-02.
        rule.onNodeWithText("T3017-02").assertExists()

        rule.onNodeWithText(tab(2)).performClick()
        rule.waitUntil(10_000) { rule.exists("F2010-4") }
        // The day-2 tab shows its own three materials in this order and none from tomorrow's list.
        assertEquals(listOf("RA12-7", "F2010-4", "T3020A-1"), shownMaterials("T3020A-1", "RA12-7", "F2010-4", *day1))

        rule.onNodeWithText(tab(3)).performClick()
        rule.waitUntil(10_000) { rule.exists("暂无排程需求") }
        // A day with no imported schedule names its date in the message.
        rule.onNodeWithText("${LocalDate.now().plusDays(3)} 未导入排程数据").assertExists()
    }

    @Test
    fun reloadsOnRefreshAndWhenTeamSettingsChange() {
        val scenario = stub.launch(SopDemandActivity::class.java)
        // Tomorrow's four rows are loaded, and none is on loan yet.
        rule.waitUntil(10_000) { rule.exists("0/4 在借中") }

        runBlocking { stub.api.sopCheckout(SopTransactionRequest(listOf("T3017-02"), team = "A组")) }
        rule.onNodeWithContentDescription("刷新").performClick()
        // The refresh button fetches again, so a checkout made after the screen opened shows as
        // 1/4.
        rule.waitUntil(10_000) { rule.exists("1/4 在借中") }

        PrefsManager.setScheduleTeams(listOf("C组"))
        // Going down to CREATED and back to RESUMED makes the screen read the new team prefs.
        scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(10_000) { rule.exists("所选组别在 ${LocalDate.now().plusDays(1)} 没有排程") }
        // With only C组 saved, the A组 chip is no longer offered.
        rule.onNodeWithText("A组").assertDoesNotExist()
    }

    @Test
    fun anEarlierDaysLateAnswerDoesNotReplaceTheChosenDay() {
        // The first day is asked of a second stand-in that answers only once the test lets go of it.
        val slow = SopStubServer(0, SopStubServer.loadSchedule()).start()
        // Pointing the prefs at the slow server before launch sends the first load there.
        PrefsManager.setServerUrl(slow.baseUrl)
        // While the test holds the lock on this server, it does not answer the screen's request
        // for the first day.
        synchronized(slow) {
            stub.launch(SopDemandActivity::class.java)
            // Later requests, such as the one for the day-2 tab, go to the main server and are
            // answered at once.
            PrefsManager.setServerUrl(stub.server.baseUrl)
            rule.onNodeWithText(tab(2)).performClick()
            rule.waitUntil(10_000) { rule.exists("F2010-4") }
        }
        // This request to the slow server returns only once it answers again, after the lock has
        // been let go, so the held first-day reply has had its chance to arrive.
        URL(slow.baseUrl + "sop/demand").readText()
        // A first-day row such as T3006-01 must not appear in the 2 s that follow; the wait timing
        // out is the expected result.
        assertTrue(runCatching { rule.waitUntil(2_000) { rule.exists("T3006-01") } }.isFailure)
        slow.stop()
    }
}
