/*
 * Drives MainActivity's first-start operator dialog and checks what PrefsManager stores. The first
 * test expects the dialog to be showing at launch, which means no name is saved when the activity
 * starts.
 */
package com.factory.sopmanager

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.factory.sopmanager.util.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstStartAsksForOperatorNameAndShowsIt() {
        rule.onNodeWithText("设置操作员").assertIsDisplayed()
        rule.onNodeWithText("操作员姓名").performTextInput("张三")
        // Confirming must both save the typed name and close the dialog. The next lines check the
        // stored value, the label in the bar and the dialog's absence.
        rule.onNodeWithText("确定").performClick()

        assertEquals("张三", PrefsManager.getOperatorName())
        rule.onNodeWithText("操作员：张三").assertIsDisplayed()
        rule.onNodeWithText("设置操作员").assertDoesNotExist()
    }

    @Test
    fun blankNameSavesDefaultLabel() {
        // A whitespace-only name is typed. Saving stores the default label "操作员" instead of the
        // blanks, and the dialog still closes.
        rule.onNodeWithText("操作员姓名").performTextInput("   ")
        rule.onNodeWithText("确定").performClick()

        assertEquals("操作员", PrefsManager.getOperatorName())
        rule.onNodeWithText("设置操作员").assertDoesNotExist()
    }
}
