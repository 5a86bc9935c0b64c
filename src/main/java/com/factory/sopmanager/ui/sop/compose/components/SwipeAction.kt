/*
 * Pairs a label and background color with the handler a swipe runs.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.ui.graphics.Color

data class SwipeAction(
    val label: String,
    val background: Color,
    val onClick: () -> Unit
)
