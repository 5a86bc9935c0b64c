/*
 * Builds the frame shared by the SOP screens on a Material3 Scaffold: a toolbar-coloured TopAppBar
 * with a white title, optional subtitle and back arrow, an optional bottom bar, and the caller's
 * content. The Scaffold measures both bars and passes their sizes to content as PaddingValues.
 * Callers must apply them, for example as SopListContainer's contentPadding, or the content is
 * drawn under the bars.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

/**
 * Common frame of the SOP screens: a toolbar with back button, title and an optional subtitle, an
 * optional bottom bar, and the content, which gets the bars' insets as PaddingValues.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SopModuleScaffold(
    title: String,
    onBack: () -> Unit,
    subtitle: String? = null,
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    // bottomBar defaults to an empty composable, which takes no height, so the bottom inset is
    // then zero.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // The title is kept to one ellipsized line. The subtitle has no maxLines
                        // limit and may wrap.
                        Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A blank subtitle takes no line.
                        if (!subtitle.isNullOrBlank()) {
                            Text(
                                subtitle,
                                style = MaterialTheme.typography.labelMedium,
                                color = Color.White.copy(alpha = 0.85f)
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips in right-to-left layouts. onBack is passed
                        // through unchanged, so each screen decides what going back does.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SopPalette.toolbar,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        bottomBar = bottomBar,
        containerColor = SopPalette.background,
        content = content
    )
}
