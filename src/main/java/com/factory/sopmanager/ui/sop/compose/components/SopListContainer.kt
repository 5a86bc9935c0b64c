/*
 * Wraps a LazyColumn that fills the available space and keeps a 12dp gap between items. The caller
 * supplies the padding, such as the PaddingValues that SopModuleScaffold passes to its content,
 * and adds items through the LazyListScope lambda.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The scrolling list of the SOP screens, with a fixed gap between items.
 */
@Composable
fun SopListContainer(
    contentPadding: PaddingValues,
    content: LazyListScope.() -> Unit
) {
    // contentPadding is applied inside the scrolling area rather than around it, so the first and
    // last items can still scroll clear of the bars.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content
    )
}
