/*
 * Tests SettingsActivity against StubServerRule's server: team selection, a failed team reload,
 * URL validation and normalising on save, and the dark-mode switch. The stub is configured with
 * "B组", which the screen reports as the current selection at start. The stub rule runs before the
 * activity launches.
 */
package com.factory.sopmanager

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.factory.sopmanager.util.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule(order = 0)
    val stub = StubServerRule(teams = listOf("B组"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<SettingsActivity>()

    /**
     * Matches the URL field as the editable node that holds the text "服务器地址". It is scrolled into
     * view first because the settings screen scrolls, and the field may be off screen.
     */
    private val urlField
        get() = (hasSetTextAction() and hasText("服务器地址")).let {
            rule.onNode(hasScrollAction()).performScrollToNode(it)
            rule.onNode(it)
        }

    /**
     * Scrolls the one scrollable container until a node with this text is reached, then returns
     * that node for asserting or clicking.
     */
    private fun scrollTo(text: String) =
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text)).let { rule.onNodeWithText(text) }

    @Test
    fun editsTeamsAndSavesSettings() {
        rule.onNode(hasSetTextAction() and hasText(StubServerRule.OPERATOR)).assertIsDisplayed()
        urlField.assert(hasText(stub.server.baseUrl))

        // The team list loads asynchronously. The test waits up to 10 seconds for "C组" to appear,
        // which shows that the stub's list has arrived.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("C组")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("当前：B组").assertExists()
        // Tapping A组 adds it after B组. Tapping "全部（不筛选）" then clears the selection to the whole
        // pool, and tapping A组 again leaves it as the only team, which the later save stores.
        scrollTo("A组").performClick()
        rule.onNodeWithText("当前：B组、A组").assertExists()
        scrollTo("全部（不筛选）").performClick()
        rule.onNodeWithText("当前：全部（整个排程公共池）").assertExists()
        scrollTo("A组").performClick()
        scrollTo("当前版本：1.0 (1)").assertIsDisplayed()

        // A reload that fails keeps the selection and says so.
        stub.server.stop()
        // With the server stopped, the reload request fails. The test waits for the failure
        // message before it goes on.
        scrollTo("刷新组别列表").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("读取组别失败，将按公共池全部显示")).fetchSemanticsNodes().isNotEmpty() }

        // An emptied URL must be rejected with a toast, and the activity must stay open.
        urlField.performTextClearance()
        scrollTo("保存全部设置").performClick()
        assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(rule.activity.isFinishing)

        // The URL is typed with spaces around it. The following assertion expects it stored
        // trimmed and with a trailing slash added.
        urlField.performTextInput(" http://127.0.0.1:9/v1 ")
        scrollTo("保存全部设置").performClick()
        assertEquals("http://127.0.0.1:9/v1/", PrefsManager.getServerUrl())
        assertEquals(listOf("A组"), PrefsManager.getScheduleTeams())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun darkModeSwitchIsSavedAndAppliedAtOnce() {
        scrollTo("深色 UI")
        // The switch is found by its Role.Switch semantics. After one click, both the stored
        // preference and AppCompatDelegate's default night mode must already be on.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performClick()
        assertTrue(PrefsManager.isDarkMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).assertIsOn()
    }
}
