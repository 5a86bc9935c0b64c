/*
 * Under Robolectric, checks that MainActivity with a saved operator shows the name and no operator
 * dialog. It also checks that each home entry and the settings button start the expected activity.
 * StubServerRule is set up first, then the compose rule launches MainActivity.
 */
package com.factory.sopmanager

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.factory.sopmanager.ui.sop.SopCheckoutActivity
import com.factory.sopmanager.ui.sop.SopDemandActivity
import com.factory.sopmanager.ui.sop.SopDetailActivity
import com.factory.sopmanager.ui.sop.SopQueryActivity
import com.factory.sopmanager.ui.sop.SopReturnActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    /**
     * order = 0 makes the stub rule wrap the activity rule, so whatever the stub prepares already
     * exists when MainActivity starts.
     */
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun savedNameShowsWithoutDialogAndEntriesOpenTheirScreens() {
        rule.onNodeWithText("操作员：${StubServerRule.OPERATOR}").assertIsDisplayed()
        // The dialog title's absence shows that a saved name stops the first-start dialog from
        // opening.
        rule.onNodeWithText("设置操作员").assertDoesNotExist()

        val entries = listOf(
            "排程需求" to SopDemandActivity::class.java,
            "取用 SOP" to SopCheckoutActivity::class.java,
            "归还 SOP" to SopReturnActivity::class.java,
            "SOP 查询" to SopQueryActivity::class.java,
            "SOP 明细" to SopDetailActivity::class.java,
        )
        for ((title, screen) in entries) {
            // performScrollTo brings each entry into view first, because the entries sit in a
            // vertically scrolling column and a lower one may be off screen.
            rule.onNodeWithText(title).performScrollTo().performClick()
            assertEquals(screen.name, nextStartedScreen())
        }
        rule.onNodeWithContentDescription("设置").performClick()
        assertEquals(SettingsActivity::class.java.name, nextStartedScreen())
    }

    /**
     * Robolectric records started intents instead of launching them. nextStartedActivity takes the
     * oldest recorded one, so each call checks the start caused by the click just before it, and
     * null means nothing was started.
     */
    private fun nextStartedScreen() = shadowOf(rule.activity.application).nextStartedActivity?.component?.className
}
