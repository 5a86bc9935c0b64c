/*
 * Drives the search screen. The test first gives one number a checkout, a return with a remark,
 * and a second checkout, and leaves another number on loan. An empty search shows a toast. A
 * fragment search finds only the matching number, with its current state and history. A search
 * with no match gives a not-found line. The clear button brings back the starting hint.
 */
package com.factory.sopmanager.ui.sop

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.factory.sopmanager.StubServerRule
import com.factory.sopmanager.exists
import com.factory.sopmanager.network.model.SopTransactionRequest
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
class SopQueryActivityTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * The search box is the only node that accepts text input, so it is found by that action.
     */
    private val field get() = rule.onNode(hasSetTextAction())

    @Test
    fun findsMaterialsByPartOfTheirNumberWithHistory() {
        runBlocking {
            // Both numbers go out together; only T3006-01 then comes back and goes out again.
            stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01", "T3017-02"), team = "A组"))
            stub.api.sopReturn(SopTransactionRequest(listOf("T3006-01"), remarks = "已用完"))
            stub.api.sopCheckout(SopTransactionRequest(listOf("T3006-01")))
        }
        stub.launch(SopQueryActivity::class.java)
        // Submitting with nothing typed must not search; a toast asks for a keyword.
        field.performImeAction()
        rule.waitForIdle()
        assertEquals("请输入料号关键字", ShadowToast.getTextOfLatestToast())

        // The fragment "06-0" is inside T3006-01 but not T3017-02.
        field.performTextInput("06-0")
        field.performImeAction()
        rule.waitUntil(10_000) { rule.exists("T3006-01") }
        rule.onNodeWithText("T3017-02").assertDoesNotExist()
        // Its latest event is a checkout, so it shows as on loan.
        rule.onNodeWithText("在借中").assertExists()
        rule.onNodeWithText("当前在借中，可到归还页处理").assertExists()
        // Two checkouts and one return are in the history, so two take labels and one return label
        // are shown.
        rule.onAllNodesWithText("取用").assertCountEquals(2)
        rule.onAllNodesWithText("归还").assertCountEquals(1)
        // The return's remark is shown with the operator saved by the rule.
        rule.onNodeWithText("操作员：${StubServerRule.OPERATOR} | 备注：已用完").assertExists()

        field.performTextReplacement("ZZZ")
        field.performImeAction()
        // A search with no match shows the keyword inside the not-found text.
        rule.waitUntil(10_000) { rule.exists("未找到“ZZZ”相关记录") }

        rule.onNodeWithContentDescription("Xóa").performClick()
        rule.onNodeWithText("输入料号搜索周转记录").assertExists()
    }
}
