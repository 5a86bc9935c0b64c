/*
 * Shows a row whose content can be dragged left to reveal a strip of tappable action buttons
 * behind it. A drag moves the target offset `offsetX`, and the content box follows it through
 * `animatedOffset`. When the drag stops, the row snaps fully open or closed. The action strip
 * copies the content's measured height, so both stay the same height. Tapping an action, or
 * turning `enabled` off, sets the offset back to zero and closes the row.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Composable
fun SwipeActionRow(
    actions: List<SwipeAction>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    val actionWidth = 88.dp
    // Each action gets a fixed width, so this is the widest the row can open; with two actions at
    // density 2 it is 2 × 88dp = 352px.
    val maxOffsetPx = with(density) { (actionWidth * actions.size).toPx() }
    // A negative value moves the content left, and zero means closed.
    val offsetX = remember { mutableFloatStateOf(0f) }
    // This stays zero until the content is first measured, so the action strip has no height on
    // the first frame.
    val rowHeight = remember { mutableFloatStateOf(0f) }
    val animatedOffset = animateFloatAsState(
        targetValue = offsetX.floatValue,
        label = "swipeOffset"
    )

    // Keyed on `enabled`, so the reset runs each time the flag changes, closing any open row when
    // it becomes disabled.
    LaunchedEffect(enabled) {
        if (!enabled) {
            offsetX.floatValue = 0f
        }
    }

    // The action strip is placed first so the content box drawn after it covers it until dragged
    // aside.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .height(with(density) { rowHeight.floatValue.toDp() }),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            actions.forEach { action ->
                Box(
                    modifier = Modifier
                        .width(actionWidth)
                        .fillMaxHeight()
                        .padding(horizontal = 3.dp, vertical = 6.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(action.background)
                        .clickable(enabled = enabled) {
                            // The row is closed before the callback runs, so it is already shut
                            // whatever `onClick` does.
                            offsetX.floatValue = 0f
                            action.onClick()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = action.label,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }

        // The offset is clamped to the range from `-maxOffsetPx` to zero; for example, -300 plus a
        // delta of -100 with a 352px maximum gives -352. With an empty action list the maximum is
        // zero, so the row cannot open.
        val draggableState = rememberDraggableState { delta ->
            val next = (offsetX.floatValue + delta).coerceIn(-maxOffsetPx, 0f)
            offsetX.floatValue = next
        }

        // With a 352px maximum, letting go at -200 snaps open to -352, while letting go at -150
        // snaps closed.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { rowHeight.floatValue = it.height.toFloat() }
                .offset { IntOffset(animatedOffset.value.roundToInt(), 0) }
                .draggable(
                    state = draggableState,
                    orientation = Orientation.Horizontal,
                    enabled = enabled,
                    onDragStopped = {
                        // Snap fully open past the halfway point, otherwise close
                        offsetX.floatValue = if (offsetX.floatValue < -maxOffsetPx / 2f) -maxOffsetPx else 0f
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
